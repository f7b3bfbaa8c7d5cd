/*
 * Click handler for a board message's accept button; it asks the hosting activity to accept the
 * message on screen.
 */
package talverix.android;

import android.view.View;

class AcceptMessageListener implements View.OnClickListener {

	final mainActivity outer;

	AcceptMessageListener(final mainActivity outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(final View v) {
		outer.acceptMessage();
	}
}
