/*
 * Receives the trip-plan result that the navigation client reports for a route tap, and discards
 * it.
 */
package talverix.android.apps.modules.sfa;

import com.obsatro.navapp.Trip;

class TripPlanListener implements Trip.PlanListener{
  
  final RouteClickListener routeListener;
  
  TripPlanListener(RouteClickListener routeListener){
    this.routeListener = routeListener;
  }
  
  public void onTripPlanResult(final Trip trip, final Trip.PlanResult result) {	
    // The plan result is not used
  }

};
