package talverix.android.apps.modules.sfa;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;

/**
 * Passed to the navigation client factory by the calendar map option. Its errors are dropped.
 */
class NavReadyCallback implements ErrorCallback {

	final CalendarActivity activity;

	NavReadyCallback(CalendarActivity activity) {
		this.activity = activity;
	}

	public void onError(final NavAppError e) {
		// Errors reported by the navigation app are ignored
	}
}
