/*
 * Recenters the fragment's map on the overlay's current location; TrackMapFragment hands it to
 * runOnFirstFix so it runs once a first fix arrives.
 */
package talverix.android.tracking;

import com.google.android.maps.GeoPoint;

    class CenterOnFixTask implements Runnable 
    {
		final TrackMapFragment fragment;
    	
    	CenterOnFixTask(TrackMapFragment fragment){
    		this.fragment = fragment;
    	}
    	
        @Override
        public void run() 
        {
                GeoPoint myLocation = fragment.locationOverlay.getMyLocation();
                fragment.mapView.getController().animateTo(myLocation);
        }        	
    }
