/*
 * Switches between two layouts from a radio group. The member-list radio shows layout and hides
 * layout1, and any other checked id does the reverse. The hidden layout is set to GONE, so it
 * takes no space.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import talverix.android.market.R;

class ViewSwitchListener implements RadioGroup.OnCheckedChangeListener {

    final SOAPOlapFilterActivity.SelectModeLayout holder;
    final SOAPOlapFilterActivity activity;
    final LinearLayout layout;
    final LinearLayout layout1;

    ViewSwitchListener(SOAPOlapFilterActivity.SelectModeLayout holder,SOAPOlapFilterActivity activity,
            LinearLayout layout,LinearLayout layout1) {
        this.holder = holder;
        this.activity = activity;
        this.layout = layout;
        this.layout1 = layout1;
    }

    @Override
    public void onCheckedChanged(RadioGroup grp,int checkId) {
        if (checkId==R.id.olap_member_list) {
            layout.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }
    }    
}
