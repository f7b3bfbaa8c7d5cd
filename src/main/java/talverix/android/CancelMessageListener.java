/*
 * Click handler for a board message's cancel button; it closes the hosting activity instead of
 * accepting.
 */
package talverix.android;

import android.view.View;

class CancelMessageListener implements View.OnClickListener {

	final mainActivity outer;

	CancelMessageListener(final mainActivity outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(final View v) {
		outer.finish();
	}
}
