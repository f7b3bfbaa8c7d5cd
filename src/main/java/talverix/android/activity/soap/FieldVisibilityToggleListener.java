/*
 * Shows the holder's topBottomRow while the compound button is checked, and hides it while
 * unchecked. GONE is used, so the hidden row takes no space in the layout.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Toggle field's visibility listener
 */
class FieldVisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SOAPOlapFilterActivity.NumericFilterLayout holder;
    final SOAPOlapFilterActivity activity;

    FieldVisibilityToggleListener(SOAPOlapFilterActivity.NumericFilterLayout holder,SOAPOlapFilterActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton view,boolean toggle) {
        holder.topBottomRow.setVisibility(toggle?View.VISIBLE:View.GONE);
    }
}
