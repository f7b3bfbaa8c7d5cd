/*
 * Sends the stored undo intent to the service without clearing pendingIntent, so the undo bar
 * stays until the done broadcast arrives.
 */
package talverix.android.tracking;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
	
	final ActionsFragment tracking;

	UndoClickListener(final ActionsFragment tracking) {
		this.tracking=tracking;
	}
	
	@Override
	public void onClick(View v) {
		tracking.getActivity().startService(tracking.pendingIntent);
	}
	
}
