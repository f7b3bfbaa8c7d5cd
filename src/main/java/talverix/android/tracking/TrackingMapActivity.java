/*
 * Hosts TrackMapFragment as its whole content. On creation it records the GPS service's current
 * track id and the current time, which the fragment reads back through getTrackId and getDate on
 * each resume.
 */
package talverix.android.tracking;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.google.android.maps.MapActivity;

import talverix.android.mainApplication;

import java.util.Date;

public class TrackingMapActivity extends MapActivity 
{
	private Date date;
	private mainApplication app;
	private Integer trackId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		// Read once per creation; the fragment compares it against the service's current id to
		// decide on live location.
		trackId = app.getCoreService().getGpsService().getTrackId();
		date = new Date();

		TrackMapFragment fragment = new TrackMapFragment();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(android.R.id.content, fragment);
		transaction.commit();
	}

	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
	
	public long getTrackId()
	{
		// Unboxes the Integer stored in onCreate.
		return trackId;
	}
	
	public Date getDate()
	{
		return date;
	}
}
