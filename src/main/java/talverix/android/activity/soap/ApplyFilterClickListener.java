/*
 * Closes the filter activity after handing the checkbox state to setResultFromSelection. The
 * selection result is therefore produced before finish() ends the activity.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.CheckBox;

class ApplyFilterClickListener implements View.OnClickListener {

    final SOAPOlapFilterActivity.SelectModeLayout holder;
    final CheckBox box;
    
    ApplyFilterClickListener(SOAPOlapFilterActivity.SelectModeLayout holder,
            CheckBox box) {
        this.holder = holder;
        this.box = box;
    }

    @Override
    public void onClick(View view) {
        holder.activity.setResultFromSelection(box.isChecked());
        holder.activity.finish();
    }
}
