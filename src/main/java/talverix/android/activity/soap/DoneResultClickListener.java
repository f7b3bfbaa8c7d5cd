/*
 * Ends the filter activity with result code 3 and no data intent when the view is clicked.
 */
package talverix.android.activity.soap;

import android.view.View;

class DoneResultClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.NumericFilterLayout holder;

    DoneResultClickListener(SOAPOlapFilterActivity.NumericFilterLayout holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish so it reaches the caller.
        holder.activity.setResult(3,null);
        holder.activity.finish();
    }
}
