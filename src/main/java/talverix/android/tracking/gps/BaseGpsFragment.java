/*
 * Holds the GPS plumbing shared by its subclasses: onCreateView sets up the location manager and a
 * status listener, lets the subclass fill a table through initViews, and wraps that table in a
 * scroll view. Listening is tied to the resume/pause pair: location updates and status events are
 * registered in onResume and removed in onPause. Satellite status events reach the subclass
 * through onGpsStatusChanged, together with the freshly updated GpsStatus.
 */
package talverix.android.tracking.gps;

import android.app.Fragment;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import talverix.android.mainApplication;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.util.device.DeviceInfo;

/**
 * Base fragment that monitors the GPS status while resumed and shows it in a table.
 */
public abstract class BaseGpsFragment extends Fragment {

	protected LocationManager locationManager;
	/**
	 * Created once with the fragment and reused on each resume, so removeUpdates in onPause
	 * matches the listener registered in onResume.
	 */
	LocationListener locationListener=new GpsLocationListener(this);
	protected GpsStatusListener statusListener;
	/**
	 * Last snapshot taken from the location manager; reset to null on each view creation and
	 * refilled on every status event.
	 */
	protected GpsStatus gpsStatus;
	protected TableLayout contentLayout;
	protected mainApplication app;
	protected Context context;

	/**
	 * Subclasses fill contentLayout here. It is called after contentLayout is created and before
	 * the view is returned.
	 */
	protected abstract void initViews();

	/**
	 * Called only for satellite status events, with the snapshot the status listener has just
	 * refreshed.
	 */
	protected abstract void onGpsStatusChanged(GpsStatus status);

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app=(mainApplication)getActivity().getApplicationContext();
		this.context=getActivity();
		GpsTrackingService gpsService=app.getCoreService().getGpsService();

		this.locationManager=(LocationManager)app
				.getSystemService(Context.LOCATION_SERVICE);
		// Runs on every view creation, before any listener is registered.
		DeviceInfo.promptEnableGps(this.getActivity());

		// Setup: Gps Status
		this.gpsStatus=null;
		this.statusListener=new GpsStatusListener(this);

		this.contentLayout=new TableLayout(this.getActivity());

		initViews();

		ScrollView ret=new ScrollView(this.getActivity());
		ret.addView(contentLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		return ret;

	}

	@Override
	public void onResume() {
		super.onResume();
		startListening();

	}

	@Override
	public void onPause() {
		super.onPause();
		stopListening();

	}

	private void startListening() {
		// GPS status events arrive only while the GPS runs, so it is kept on through
		// locationListener while resumed.
		this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,0,this.locationListener);
		// A false result means status events will not arrive; location updates stay requested
		// anyway.
		if (!this.locationManager.addGpsStatusListener(this.statusListener))
			Toast
					.makeText(this.getActivity(),"Error monitoring GPS status",
							Toast.LENGTH_SHORT).show();

	}

	/**
	 * Disables the monitoring of GPS status.
	 */
	private void stopListening() {
		this.locationManager.removeGpsStatusListener(this.statusListener);
		this.locationManager.removeUpdates(this.locationListener);

	}

	/**
	 * Receives GPS status events and passes satellite updates to the owner.
	 */
	private class GpsStatusListener implements GpsStatus.Listener {
		private BaseGpsFragment owner;

		public GpsStatusListener(BaseGpsFragment owner) {
			this.owner=owner;
		}

		@Override
		public void onGpsStatusChanged(int event) {
			if (BaseGpsFragment.this.locationManager!=null) {
				// Passing the previous object lets getGpsStatus fill it in place; on the first
				// event it is null, so a new object is returned.
				BaseGpsFragment.this.gpsStatus=BaseGpsFragment.this.locationManager
						.getGpsStatus(BaseGpsFragment.this.gpsStatus);

				// Only GPS_EVENT_SATELLITE_STATUS is forwarded to the subclass; the other events
				// are only logged.
				switch (event) {
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						Log.i("PCC2","--- onGpsStatusChanged GPS_EVENT_FIRST_FIX");

						break;
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
						Log.i("PCC2","--- onGpsStatusChanged GPS_EVENT_SATELLITE_STATUS");
						owner.onGpsStatusChanged(BaseGpsFragment.this.gpsStatus);
						break;
					case GpsStatus.GPS_EVENT_STARTED:
						Log.i("PCC2","--- onGpsStatusChanged GPS_EVENT_STARTED");

						break;
					case GpsStatus.GPS_EVENT_STOPPED:
						Log.i("PCC2","--- onGpsStatusChanged GPS_EVENT_STOPPED");

						break;
				}
			}

		}

	}
}
