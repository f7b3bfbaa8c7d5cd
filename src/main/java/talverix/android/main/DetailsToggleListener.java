/*
 * Button handler that flips the fragment's showDetails flag and switches the text between the full
 * error text and the short message, relabelling the button to match.
 */
package talverix.android.main;

import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;

import talverix.android.font.StringUtils;

class DetailsToggleListener implements View.OnClickListener {
	final TextSwitcher switcher;
	final ErrorFragment fragment;
	
	DetailsToggleListener(ErrorFragment fragment, TextSwitcher switcher) {
		this.fragment = fragment;
		this.switcher = switcher;
	}

	@Override
	public void onClick(View view) {
		fragment.showDetails = !fragment.showDetails;
		switcher.setText(StringUtils.nullIfBlank(fragment.showDetails ? fragment.fullText : fragment.shortMessage));
		((Button)view).setText(fragment.showDetails ? "Hide error" : "Show error");
	}
}
