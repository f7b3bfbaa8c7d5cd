/*
 * Ends the current track when its button is enabled: it stores the undo intent for action 2, opens
 * the undo bar with a 3-second countdown, refreshes the buttons, then sends action 2 to the GPS
 * service.
 */
package talverix.android.tracking;

import android.view.View;

import talverix.android.market.R;

class EndClickListener implements View.OnClickListener {
	final ActionsFragment tracking;

	EndClickListener(final ActionsFragment tracking) {
		this.tracking=tracking;
	}
	
	@Override
	public void onClick(View v) {
		if (tracking.endButton.isEnabled()) {
			// Must be set before refresh, so that refresh sees it and disables every button.
			tracking.pendingIntent=tracking.gpsService.createUndoIntent(2);
			tracking.undoMessage.setText(R.string.menu_map_ending);
			new EndCountdownTimer(this,3000, 500).start();
			tracking.refresh();
			tracking.getActivity().startService(tracking.gpsService.createActionIntent(2));
		}
	}
}
