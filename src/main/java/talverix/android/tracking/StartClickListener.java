/*
 * Starts a track: it stores the undo intent for action 1, shows the starting message with a
 * 3-second countdown ticking every 500 ms, and refreshes so all buttons lock and the undo bar
 * appears. Only then does it send action 1 to the GPS service.
 */
package talverix.android.tracking;

import android.view.View;

import talverix.android.market.R;

class StartClickListener implements View.OnClickListener {
	
	final ActionsFragment tracking;

	StartClickListener(ActionsFragment tracking) {
		this.tracking=tracking;
	}
	
	@Override
	public void onClick(View v) {
		if (tracking.startButton.isEnabled()) {
			tracking.pendingIntent=tracking.gpsService.createUndoIntent(1);
			tracking.undoMessage.setText(R.string.menu_map_starting);
			new StartCountdownTimer(this,3000, 500).start();
			tracking.refresh();
			tracking.getActivity().startService(tracking.gpsService.createActionIntent(1));

		}
	}

}
