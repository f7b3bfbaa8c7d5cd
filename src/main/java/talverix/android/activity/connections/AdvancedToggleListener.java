/*
 * Toggles the advanced-settings section of the connection editor dialog: each click of the
 * dialog's neutral button shows the section if it is hidden or hides it if it is shown, and swaps
 * the button label to match.
 */
package talverix.android.activity.connections;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import talverix.android.market.R;

class AdvancedToggleListener implements View.OnClickListener {
    final ConnectionEditor editor;
    final LinearLayout advancedLayout;
    final Button toggleButton;
    AdvancedToggleListener(ConnectionEditor editor, LinearLayout advancedLayout, Button toggleButton) {
        this.editor = editor;
        this.advancedLayout = advancedLayout;
        this.toggleButton = toggleButton;
    }

    @Override
    public void onClick(View btn) {
        // Only GONE counts as hidden, so a section left INVISIBLE would be switched to GONE on the
        // next click.
        if (this.advancedLayout.getVisibility() == View.GONE) {
            this.advancedLayout.setVisibility(View.VISIBLE);
            this.toggleButton.setText(R.string.action_adv_seetings_hide);
        } else {
            this.advancedLayout.setVisibility(View.GONE);
            this.toggleButton.setText(R.string.action_adv_seetings_show);
        }
    }
}
