/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls: a layer that a MapView draws over the map and asks
 * about taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		draw(canvas, mapView, shadow);
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		return false;
	}

	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow)
	{
		if (shadow)
			return;
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}
}
