/*
 * Empties the undo bar message of the receiver's fragment, and runs when posted to that message
 * view.
 */
package talverix.android.tracking;

class ClearMessageRunnable implements Runnable {
	final TrackingReceiver receiver;

	ClearMessageRunnable(TrackingReceiver receiver) {
		this.receiver=receiver;
	}
	@Override
	public void run() {
		receiver.tracking.undoMessage.setText("");
	}
}
