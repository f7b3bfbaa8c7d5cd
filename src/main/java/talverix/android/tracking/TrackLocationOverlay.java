/*
 * Location overlay for TrackMapFragment's map that keeps a reference to the fragment and logs each
 * location update after the base class handles it.
 */
package talverix.android.tracking;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

class TrackLocationOverlay extends MyLocationOverlay 
	{
		final TrackMapFragment fragment;

		TrackLocationOverlay(TrackMapFragment fragment,
				Context context, 
				MapView mapView) 
		{
            super(context, mapView);
            this.fragment = fragment;
		}
		
	    @Override
	    public void onLocationChanged(Location location) 
	    {
	        // The super call keeps the base overlay's own position tracking and drawing.
	        super.onLocationChanged(location);

	        Log.i("D","...onLocationChanged onLocationChanged onLocationChanged onLocationChanged onLocationChanged ");
	    }
	}
