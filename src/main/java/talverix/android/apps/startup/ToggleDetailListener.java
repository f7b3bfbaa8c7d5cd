/*
 * Click handler of the detail button in the sync-error dialog that flips the stack-trace field
 * between GONE and VISIBLE and swaps the button label to match, so each click reverses the
 * previous one.
 */
package talverix.android.apps.startup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import talverix.android.apps.config.DICConfig;

class ToggleDetailListener implements View.OnClickListener {

	final StartupStatus owner;
	final EditText text;
	final Button button;

	ToggleDetailListener(StartupStatus owner, EditText text, Button button) {
		this.owner = owner;
		this.text = text;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// Testing for GONE rather than VISIBLE means a field in any other state is made visible.
		if (text.getVisibility()==LinearLayout.GONE) {
			text.setVisibility(LinearLayout.VISIBLE);
			button.setText(DICConfig.getLabel("action_hide_detail"));
		} else {
			text.setVisibility(LinearLayout.GONE);
			button.setText(DICConfig.getLabel("action_view_detail"));
		}
	};

}
