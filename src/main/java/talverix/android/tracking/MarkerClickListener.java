/*
 * Sends action 3 to the GPS service when the stop button is enabled, without an undo window, so
 * pendingIntent and the undo bar stay untouched.
 */
package talverix.android.tracking;

import android.view.View;

class MarkerClickListener implements View.OnClickListener {

	final ActionsFragment tracking;

	MarkerClickListener(ActionsFragment tracking) {
		this.tracking=tracking;
	}

	@Override
	public void onClick(View v) {
		if (tracking.markerButton.isEnabled()) {
			tracking.getActivity().startService(tracking.gpsService.createActionIntent(3));
		}
	}
}
