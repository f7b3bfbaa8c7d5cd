package talverix.android.maps;

import android.location.Location;

import java.util.Observable;
import java.util.Observer;

/**
 * This observer will be attached to the gps service. It will receive updates from the gps service and call tha route generator to 
 * generate the route.
 *
 */
class LocationObserver implements Observer
{
    final MapRouteActivity activity;
        
    LocationObserver(MapRouteActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Only the first update is used: the observer removes itself before acting. data must be a
     * Location, or the cast throws.
     */
    @Override
    public void update(Observable observable, Object data)   
    {
        /*
         * Firstly remove observer from the location update observers. We dont need to get updated for all location updates, only the first one that either got from firs gps reading or last location 
         */
        observable.deleteObserver(activity.locationObserver);
        // Set before posting, so GpsWaitTimer sees a non-null location and skips its fallback.
        activity.fromLocation = (Location)data;
        //Run on UI thread since this method is called from non UI thread
        activity.runOnUiThread(new RouteStarter(this));
    }

}
