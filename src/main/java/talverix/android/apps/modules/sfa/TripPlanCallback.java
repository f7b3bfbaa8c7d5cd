package talverix.android.apps.modules.sfa;

import com.obsatro.navapp.Trip;

/**
 * Given to planTrip by the calendar map option. Nothing runs when the plan result arrives.
 */
class TripPlanCallback implements Trip.PlanListener {

	final CalendarActivity activity;

	TripPlanCallback(CalendarActivity activity) {
		this.activity = activity;
	}

	public void onTripPlanResult(final Trip trip, final Trip.PlanResult result) {
		// The plan result is not used
	}
}
