/*
 * Click handler that shows or hides the error-detail field and relabels its button to match. The
 * field's visibility is its only state: GONE becomes VISIBLE with the hide label, and any other
 * visibility becomes GONE with the show label.
 */
package talverix.android.util;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import talverix.android.market.R;

final class ToggleDetailListener implements View.OnClickListener {
	final EditText edittext;
	final Button button;

	ToggleDetailListener(final EditText edittext, final Button button) {
		super();
		this.edittext = edittext;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		if (edittext.getVisibility() == View.GONE) {
			edittext.setVisibility(View.VISIBLE);
			button.setText(R.string.action_hide_error_detail);
		} else {
			edittext.setVisibility(View.GONE);
			button.setText(R.string.action_show_error_detail);
		}

	}
}
