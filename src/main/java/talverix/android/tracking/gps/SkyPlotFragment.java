/*
 * Draws a compass-style sky plot of the current GPS satellites that turns with the device's
 * heading. initViews creates the sensor manager, the orientation sensor and SkyPlotView, so it
 * must have run before onResume registers the listener; onPause unregisters it. Orientation
 * readings arrive through OrientationListener and status updates through onGpsStatusChanged. Each
 * path only stores its data in a field and requests a redraw, and onDraw then reads the stored
 * heading and satellite list.
 */
package talverix.android.tracking.gps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class SkyPlotFragment extends BaseGpsFragment {
	
	public static final String TAG = SkyPlotFragment.class.getName();
	private SensorEventListener sensorListener;
	private SensorManager sensorManager;
	private SkyPlotView skyView;
	private Sensor orientationSensor;
	/**
	 * Holds the latest orientation reading, whose index 0 is the heading in degrees. It stays null
	 * until the first reading arrives, and until then the plot is drawn unrotated.
	 */
	private float[] orientation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorListener = new OrientationListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerSensor();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterSensor();
	}
	
	@Override
	protected void initViews() {
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		skyView = new SkyPlotView(getActivity());
		contentLayout.addView(skyView, LayoutParams.FILL_PARENT, 500);
	}
	
	private void registerSensor() {
		// A false result means the listener could not be registered; the user sees a toast and the
		// plot stays unrotated.
		boolean supported = sensorManager.registerListener(
			sensorListener,
			orientationSensor,
			SensorManager.SENSOR_DELAY_NORMAL
		);
		
		if(!supported)
			Toast.makeText(getActivity(), "Error monitoring device orientation changes", Toast.LENGTH_SHORT).show();
	}
	
	private void unregisterSensor() {
		sensorManager.unregisterListener(sensorListener);
	}
	
	/**
	 * skyView is null until initViews runs, so readings that arrive earlier are dropped.
	 */
	public void onOrientationChanged(SensorEvent event) {
		if(skyView != null)
			skyView.updateOrientation(event);
	}
	
	@Override
	public void onGpsStatusChanged(GpsStatus gpsStatus) {
		if(skyView != null)
			skyView.updateSatellites(gpsStatus);
	}
	
	private class SkyPlotView extends View {
		
		Paint gridPaint;
		Paint usedPaint;
		Paint unusedPaint;
		Paint labelPaint;
		Paint prnPaint;
		float radius, centerX, centerY;
		int width, height;
		GpsStatus gpsStatus;
		ArrayList satellites;
		
		private String[] directionLabels = { "N", "E", "S", "W" };
		
		private float[][] directionOffsets = {{0.0f, -1.0f}, {1.0f, 0.0f}, {0.0f, 1.0f}, {-1.0f, 0.0f}};
		
		public SkyPlotView(Context context) {
			super(context);
			initPaints();
		}
		
		public void updateSatellites(GpsStatus gpsStatus) {
			this.gpsStatus = gpsStatus;
			satellites = new ArrayList();
			
			Iterator iter = this.gpsStatus.getSatellites().iterator();
			
			while(iter.hasNext())
				satellites.add(iter.next());
			
			postInvalidate();
		}
		
		public void updateOrientation(SensorEvent event) {
			SkyPlotFragment.this.orientation = event.values;
			postInvalidate();
		}
		
		private void initPaints() {
			gridPaint = new Paint();
			gridPaint.setColor(Color.WHITE);
			gridPaint.setStyle(Style.STROKE);
			gridPaint.setAntiAlias(true);
			
			usedPaint = new Paint();
			usedPaint.setColor(Color.RED);
			usedPaint.setStyle(Style.FILL_AND_STROKE);
			usedPaint.setAntiAlias(true);
			
			unusedPaint = new Paint();
			unusedPaint.setColor(Color.WHITE);
			unusedPaint.setStyle(Style.FILL_AND_STROKE);
			unusedPaint.setAntiAlias(true);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(20.0f);
			paint.setTypeface(Typeface.SANS_SERIF);
			
			labelPaint = new Paint(paint);
			labelPaint.setColor(Color.WHITE);
			
			prnPaint = new Paint(paint);
			prnPaint.setColor(Color.BLACK);
		}
		
		/**
		 * Draws rings at 90, 60, 30 and 10 degrees of elevation on the same linear scale
		 * drawSatellite uses, radius × elevation / 90; with a radius of 150, the inner rings fall
		 * at 100, 50 and about 16.7 pixels.
		 */
		private void drawCompass(Canvas canvas) {
			canvas.drawCircle(0, 0, radius, gridPaint);
			canvas.drawCircle(0, 0, 60.0f * radius / 90.0f, gridPaint);
			canvas.drawCircle(0, 0, 30.0f * radius / 90.0f, gridPaint);
			canvas.drawCircle(0, 0, 10.0f * radius / 90.0f, gridPaint);
			
			for (int i=0; i<directionLabels.length; i++) {
				String label = directionLabels[i];
				Rect bounds = new Rect();
				labelPaint.getTextBounds(label, 0, label.length(), bounds);
				canvas.save();
				// Each letter sits 15 pixels beyond the outer ring along its offset, with y
				// pointing down so N is above the centre. Subtracting half the text width and
				// adding half its height centres the letter, because drawText puts the baseline at
				// y.
				canvas.translate((directionOffsets[i][0] * (radius + 15)) - (bounds.width() / 2.0f), directionOffsets[i][1] * (radius + 15) + (bounds.height() / 2.0f));
				canvas.drawText(label, 0, 0, labelPaint);
				canvas.restore();
			}
		}
		
		// Maps azimuth/elevation to plot coordinates, quadrant by quadrant
		private void drawSatellite(Canvas canvas, GpsSatellite sat) {
			
			float x = 0;
			float y = 0;
			float azi = sat.getAzimuth();
			float ele = sat.getElevation();
			
			// Every branch reduces to x = d·sin(azimuth) and y = d·cos(azimuth), where d = radius
			// × elevation / 90; for example, azimuth 90, elevation 45 and radius 300 give x = 150,
			// y = 0, which is east. An azimuth above 360 matches no branch, so the satellite is
			// drawn at the centre.
			if(azi <= 90)
				x = radius * ele / 90.0f * (float)Math.sin(Math.toRadians(azi));
			else if(azi <= 180)
				x = radius * ele / 90.0f * (float)Math.cos(Math.toRadians(azi - 90));
			else if (azi <= 270)
				x = -(radius * ele / 90.0f * (float)Math.sin(Math.toRadians(azi - 180)));
			else if (azi <= 360)
				x = -(radius * ele / 90.0f * (float)Math.cos(Math.toRadians(azi - 270)));
			
			if(azi <= 90)
				y = radius * ele / 90.0f * (float)Math.cos(Math.toRadians(azi));
			else if (azi <= 180)
				y = -(radius * ele / 90.0f * (float)Math.sin(Math.toRadians(azi - 90)));
			else if (azi <= 270)
				y = -(radius * ele / 90.0f * (float)Math.cos(Math.toRadians(azi - 180)));
			else if (azi <= 360)
				y = radius * ele / 90.0f * (float)Math.sin(Math.toRadians(azi - 270));
			// Screen y grows downward, so y is flipped to put north, which is computed as positive
			// y, at the top.
			y = -y;
			
			canvas.drawCircle(x, y, 20.0f, sat.usedInFix() ? usedPaint : unusedPaint);
			
			String label = String.valueOf(sat.getPrn());
			Rect bounds = new Rect();
			prnPaint.getTextBounds(label, 0, label.length(), bounds);
			canvas.save();
			canvas.translate(x - (bounds.width() / 2.0f), y + (bounds.height() / 2.0f));
			canvas.drawText(label, 0, 0, prnPaint);
			canvas.restore();
		}
		
		private void drawSatellites(Canvas canvas) {
			Iterator iter = satellites.iterator();
			while(iter.hasNext()) {
				GpsSatellite sat = (GpsSatellite) iter.next();
				drawSatellite(canvas, sat);
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			
			width = getWidth();
			height = getHeight();
			// Using a third of the shorter side leaves room for the letters placed beyond the
			// ring; a 1080 × 500 view gives a radius of about 166.7, centred at (540, 250).
			radius = Math.min(width, height) / 3.0f;
			centerX = width / 2.0f;
			centerY = height / 2.0f;
			
			canvas.translate(centerX, centerY);
			
			// Rotating by the negative heading after moving the origin turns the plot about its
			// centre, so N keeps facing north as the device turns.
			if(orientation != null)
				canvas.rotate(-orientation[0]);
			
			drawCompass(canvas);
			
			// satellites stays null until the first status update, so until then only the compass
			// is drawn.
			if(satellites != null)
				drawSatellites(canvas);
		}
	}
}
