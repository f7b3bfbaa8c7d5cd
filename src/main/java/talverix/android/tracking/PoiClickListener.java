/*
 * Sends action 4 to the GPS service when the point-of-interest button is enabled, without opening
 * an undo window.
 */
package talverix.android.tracking;

import android.view.View;

class PoiClickListener implements View.OnClickListener {

	final ActionsFragment tracking;

	PoiClickListener(ActionsFragment tracking) {
		this.tracking=tracking;
	}

	@Override
	public void onClick(View v) {
		if (tracking.poiButton.isEnabled()) {
			tracking.getActivity().startService(tracking.gpsService.createActionIntent(4));
		}
	}

}
