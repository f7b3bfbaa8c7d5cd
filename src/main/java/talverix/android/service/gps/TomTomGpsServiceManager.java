/*
 * Obtains locations from an external navigation app client and feeds them to the shared tracking
 * base class. startLocationUpdates creates the client once and then registers. In mode 2 a
 * continuous listener is registered; otherwise run is scheduled every 10 seconds to request the
 * current location. Both paths end in onRoutable, which turns each reported position into a "tom"
 * Location. Mock publishing is not supported, so publishLocation and setMockEnabled do nothing.
 */
package talverix.android.service.gps;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;

import talverix.android.log.LogUtils2;
import talverix.android.util.device.DeviceInfo;

import java.util.concurrent.TimeUnit;

/**
 * Class that handles the Native TomTom Localisation
 */
public class TomTomGpsServiceManager extends GpsTrackingService implements Routeable.Listener,Runnable
{

    private NavAppClient navClient;
    
    public TomTomGpsServiceManager(String name, Context app)
	{
		super(name,app);
		LogUtils2.logWarning(this, "TomTomGpsServiceManager", "Using TomTomGpsServiceManager GPS service");
	}
	
	@Override
	protected void startLocationUpdates() 
	{	
		// The null check keeps repeated starts from creating a second client; stopLocationUpdates
		// nulls the field so a later start builds a new one.
		if(navClient==null)
		{
		   navClient = NavAppClient.Factory.make(app, new TomTomErrorCallback(this));
		   registerListeners();
		}
	}	
	
	
	@Override
	protected void stopLocationUpdates()
	{
		if(navClient!=null)
	    {
		   navClient.getLocationManager().unregisterCurrentLocationListener(this);
	       navClient.close();
	       navClient = null;
	    }
	}
    
	@Override
	protected void registerListeners() 
	{
		// Needs navClient set, so it runs only from startLocationUpdates after the client is made.
		if(mode==2)
		   navClient.getLocationManager().registerCurrentLocationListener(this);
		else
		   executor.scheduleAtFixedRate(this, 0, 10000,TimeUnit.MILLISECONDS);
	}

    @Override
    public void onRoutable(Routeable routable)
    {
    	LogUtils2.log("G", this, "onRoutable", "Location routeable = "+routable);
    	if (routable == null)
        {
    		LogUtils2.logDebug(this, "onRoutable", "registerCurrentLocationListener callback returned null"); 
        } 
        else 
        {
        	LogUtils2.log("G", this, "onRoutable", "Location routeable = "+routable.getLatitude()+"  "+ routable.getLongitude());
        	// Only latitude, longitude and wall-clock time are set, with no accuracy, speed or
        	// altitude, and unlike the standard manager no filter is applied before
        	// onLocationChanged.
        	Location loc = new Location("tom");
        	loc.setLatitude(routable.getLatitude());
        	loc.setLongitude(routable.getLongitude());
            loc.setTime(System.currentTimeMillis());
            loc.setProvider("tom");
        	onLocationChanged(loc);	
        }	
    }

	
	@Override
	public void run() 
	{
	   navClient.getLocationManager().getCurrentLocation(this);		
	}


	@Override
	public void publishLocation(Location loc) 
	{
		
	}
	
	@Override
	public void setMockEnabled(boolean enabled) 
	{
		
	}

	@Override
	public boolean isRealtime() 
	{
		return false;
	}

	
	@Override
	public boolean isPermitted()
	{
		return DeviceInfo.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION);
	} 

}
