/*
 * Ends the filter activity with result code 3 and no data intent when the view is clicked.
 */
package talverix.android.activity.soap;

import android.view.View;

class CancelResultClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.SelectModeLayout holder;

    CancelResultClickListener(SOAPOlapFilterActivity.SelectModeLayout holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // setResult must run before finish for the caller to receive code 3.
        holder.activity.setResult(3,null);
        holder.activity.finish();
    }
}
