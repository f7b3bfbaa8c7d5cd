/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls: follows the device's location through the platform
 * LocationManager (and the heading through the orientation sensor), draws it as a dot with its
 * accuracy circle, and runs the queued tasks on the first fix.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener
{
	private final Context context;
	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private Location lastFix;
	private boolean locationEnabled;
	private boolean compassEnabled;
	private float orientation = Float.NaN;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		this.context = context;
		this.mapView = mapView;
	}

	public synchronized boolean enableMyLocation()
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean any = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				if (lm.getProvider(provider) == null)
					continue;
				lm.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
				any = true;
			}
			catch (SecurityException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		locationEnabled = any;
		return any;
	}

	public synchronized void disableMyLocation()
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
		locationEnabled = false;
	}

	public boolean isMyLocationEnabled()
	{
		return locationEnabled;
	}

	public boolean enableCompass()
	{
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		compassEnabled = sensor != null && sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		return compassEnabled;
	}

	public void disableCompass()
	{
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null)
			sm.unregisterListener(this);
		compassEnabled = false;
		orientation = Float.NaN;
	}

	public boolean isCompassEnabled()
	{
		return compassEnabled;
	}

	public float getOrientation()
	{
		return orientation;
	}

	/** Runs the task at once when a fix is known (and returns true); else queues it for the first fix. */
	public synchronized boolean runOnFirstFix(Runnable runnable)
	{
		if (lastFix != null)
		{
			handler.post(runnable);
			return true;
		}
		firstFixTasks.add(runnable);
		return false;
	}

	public synchronized Location getLastFix()
	{
		return lastFix;
	}

	public synchronized GeoPoint getMyLocation()
	{
		if (lastFix == null)
			return null;
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location)
	{
		List<Runnable> tasks;
		synchronized (this)
		{
			lastFix = location;
			tasks = new ArrayList<Runnable>(firstFixTasks);
			firstFixTasks.clear();
		}
		for (Runnable r : tasks)
			handler.post(r);
		mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		orientation = event.values[0];
		mapView.postInvalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow)
			return;
		Location fix = getLastFix();
		if (fix != null && locationEnabled)
			drawMyLocation(canvas, mapView, fix, getMyLocation(), System.currentTimeMillis());
		if (compassEnabled && !Float.isNaN(orientation))
			drawCompass(canvas, orientation);
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when)
	{
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (lastFix.hasAccuracy())
		{
			float r = mapView.getProjection().metersToEquatorPixels(lastFix.getAccuracy());
			paint.setColor(0x304080FF);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(p.x, p.y, r, paint);
		}
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}

	protected void drawCompass(Canvas canvas, float bearing)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
		float cx = 40, cy = 40, len = 28;
		double a = Math.toRadians(bearing);
		// This draws one red needle, 28 pixels long from (40, 40), with a bearing of 0 pointing
		// straight up, where the library draws a compass image in that corner.
		canvas.drawLine(cx, cy, cx - (float) (Math.sin(a) * len), cy - (float) (Math.cos(a) * len), paint);
	}
}
