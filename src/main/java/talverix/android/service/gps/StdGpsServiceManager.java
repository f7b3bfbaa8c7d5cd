/*
 * Tracks location through Android's LocationManager and also acts as the sink for externally
 * parsed fixes. registerListeners subscribes this object to every provider except the passive one
 * and records each provider's enabled state. The enable and disable callbacks update that map and
 * recompute the inherited available flag. Fixes reaching onLocationChanged must pass the inherited
 * filter before going to the base class. With the mock provider enabled, publishLocation pushes
 * locations into the "ext" test provider, and since this object is also subscribed to "ext" they
 * come back through onLocationChanged like any other fix.
 */
package talverix.android.service.gps;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import talverix.android.log.LogUtils2;
import talverix.android.util.device.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class that handles the Native Android Localisation
 */
public class StdGpsServiceManager extends GpsTrackingService implements LocationListener
{

	private LocationManager locationManager;
	/**
	 * Provider name to Boolean enabled state. registerListeners refills it; the provider callbacks
	 * also come for "ext" alone, which the external GPS registers outside traced mode.
	 */
	private HashMap 		providerStates = new HashMap();
	
	public StdGpsServiceManager(String name, Context app)
	{
		super(name,app);
		// Held for the object's lifetime; every registration, removal and test-provider call goes
		// through it.
		this.locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		LogUtils2.log("D", this, "StdGpsServiceManager", "Using standard  GPS service");
	}
	
	@Override
	protected void startLocationUpdates() 
	{	
		registerListeners();
	}	
	
	@Override
	public void registerListeners()
	{
		List<String> providers = locationManager.getAllProviders();
		// Rebuilt on each registration, so providers from an earlier call drop out of the map.
		providerStates = new HashMap(providers.size());
		for(String provider: providers)
		{
			if(!provider.equals(LocationManager.PASSIVE_PROVIDER))
			{	
				LogUtils2.log("D", this, "__registerLocationListeners","added provider="+provider);
				// Mode 2 asks for updates every 2 seconds, other modes every 10 seconds, both with
				// a 10 metre minimum distance and delivery on the main looper.
				if(mode==2)
					locationManager.requestLocationUpdates(provider, 2000, 10, this,Looper.getMainLooper());
				else
					locationManager.requestLocationUpdates(provider, 10000, 10, this,Looper.getMainLooper());
				providerStates.put(provider, locationManager.isProviderEnabled(provider));
				// Only ever sets available to true here; if no provider is enabled it keeps its
				// old value until checkProviders recomputes it.
				if(locationManager.isProviderEnabled(provider))
					available=true;
				else
					LogUtils2.log("W", this, "__registerLocationListeners", "provider "+provider+" is not enabled");
			}
	    }	
		LogUtils2.log("D", this, "__registerLocationListeners", "added "+providerStates+" listener(s)");
    
	}
	
	
	@Override
	protected void stopLocationUpdates()
	{
		try
		{
		   // A single removeUpdates call drops this listener from every provider it was registered
		   // with, "ext" included.
		   locationManager.removeUpdates(this);
		}
		catch(Exception e)
		{
		   e.printStackTrace();
		}
		
		if(providerStates!=null)
		   providerStates.clear();
	}
		
	@Override
	public void onLocationChanged(Location loc)
	{
		// Fixes rejected by the inherited filter are dropped without a log.
		if(accept(filter,loc))
			super.onLocationChanged(loc);     	
    }	
   
	
	public void onProviderDisabled(String provider)
	{
	   LogUtils2.log("D", this, "onProviderDisabled", "provider="+provider);
	   providerStates.put(provider, false);
	   checkProviders();	
	}

	public void onProviderEnabled(String provider)
	{
	   LogUtils2.log("D", this, "onProviderEnabled", "provider="+provider);
	   providerStates.put(provider, true);
	   checkProviders();	
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public boolean isRealtime()
	{	
		return false;
	}
	/**
	 * This method sets available to whether any provider is enabled. The == check works because autoboxed booleans
	 * are the Boolean.TRUE and FALSE constants.
	 */
	private void checkProviders()
	{
		boolean anyEnabled = false;
		Iterator<String> iter = providerStates.keySet().iterator();
		while(iter.hasNext())
		{
		   String provider = iter.next();
		   if(providerStates.get(provider)==Boolean.TRUE)
		   {
			   anyEnabled = true;
		   }
		}
		available = anyEnabled;
	}
    
    @Override
    public void setMockEnabled(boolean enabled)
	{
		if(enabled)
		   enableMockProvider();
		else
		   disableMockProvider();	
    }
    
    @Override
    public void publishLocation(Location loc)
    {
    	// The provider is overwritten on the caller's object, and a copy is handed to the test
    	// provider. Expects enableMockProvider to have added "ext" beforehand.
    	loc.setProvider("ext");
    	locationManager.setTestProviderLocation("ext",new Location(loc));
    }

    
	public void enableMockProvider()
	{
	    try
		{
		   if(locationManager.getProvider("ext")!=null)
		      locationManager.removeTestProvider("ext");
				
		   // Any existing "ext" is removed first so the add starts fresh. The arguments declare no
		   // network, satellite, cell or cost needs, support for altitude, speed and bearing, and
		   // low power with fine accuracy.
		   locationManager.addTestProvider("ext", false, false, false, false, true, true, true, 1, 1);
		   locationManager.setTestProviderEnabled("ext", true);
		   locationManager.requestLocationUpdates("ext", 10000, 10, this,Looper.getMainLooper());
		}
		catch (SecurityException e)
		{
		    // A SecurityException, raised when the app may not supply mock locations, falls back
		    // to removing the provider.
		    LogUtils2.logError(this, "disableMockLocationProvider", "Error while enabling Mock Mocations Provider",e);
		    disableMockProvider();
		}
	}
	
	public void disableMockProvider()
	{
		try
		{
		   if(locationManager.getProvider("ext")!=null)
		   {
				   locationManager.removeTestProvider("ext");
		   }		
		}
		catch(SecurityException e)
		{
		    LogUtils2.logError(this, "disableMockLocationProvider", "Error while disabling Mock Mocations Provider",e);			
		}
    }
	
	@Override
	public boolean isPermitted()
	{
		return DeviceInfo.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION);
	} 


}
