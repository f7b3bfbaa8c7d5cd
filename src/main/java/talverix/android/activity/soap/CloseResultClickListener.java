/*
 * Ends the filter activity with result code 3 and no data intent when the view is clicked.
 */
package talverix.android.activity.soap;

import android.view.View;

class CloseResultClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.SelectModeLayout holder;

    CloseResultClickListener(SOAPOlapFilterActivity.SelectModeLayout holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The result is set before finish so the caller receives code 3.
        holder.activity.setResult(3,null);
        holder.activity.finish();
    }
}
