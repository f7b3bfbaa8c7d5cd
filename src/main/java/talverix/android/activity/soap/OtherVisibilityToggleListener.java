/*
 * Shows the holder's comparisonSection while the compound button is checked, and hides it while
 * unchecked. GONE is used, so the hidden section takes no space.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.CompoundButton;

class OtherVisibilityToggleListener implements CompoundButton.OnCheckedChangeListener  {
    final SOAPOlapFilterActivity.NumericFilterLayout holder;
    final SOAPOlapFilterActivity activity;

    OtherVisibilityToggleListener(SOAPOlapFilterActivity.NumericFilterLayout holder,SOAPOlapFilterActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton view,boolean toggle) {
        holder.comparisonSection.setVisibility(toggle?View.VISIBLE:View.GONE);
    }
}
