/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls. It fetches no tiles: it paints a plain background
 * with the tile grid (darker in satellite mode) and its overlays over a Web Mercator projection of
 * its centre and zoom level; a drag pans it, a tap goes to the overlays, and the built-in zoom
 * controls are two buttons in the lower right corner.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;

	private final String apiKey;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final MercatorProjection projection = new MercatorProjection();
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 2;
	private int[] pendingSpan;
	private boolean satellite, streetView, traffic, zoomControls;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, String apiKey)
	{
		super(context);
		// The key is stored but never checked or used, whereas the library needs a valid key
		// before it shows any map tiles.
		this.apiKey = apiKey;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.apiKey = attrs == null ? null : attrs.getAttributeValue(null, "apiKey");
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController()
	{
		return controller;
	}

	public Projection getProjection()
	{
		return projection;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public int getZoomLevel()
	{
		return zoom;
	}

	public int getMaxZoomLevel()
	{
		// Always 21 in this stub, whereas the library gives the highest zoom level available at
		// the current map centre.
		return MAX_ZOOM;
	}

	public GeoPoint getMapCenter()
	{
		return center;
	}

	public void animateTo(GeoPoint point)
	{
		controller.animateTo(point);
	}

	public void setBuiltInZoomControls(boolean on)
	{
		zoomControls = on;
		invalidate();
	}

	/**
	 * This only requests focus and repaints, while the library shows its zoom controls for a
	 * moment; here the buttons appear only after setBuiltInZoomControls(true).
	 */
	public void displayZoomControls(boolean takeFocus)
	{
		if (takeFocus)
			requestFocus();
		invalidate();
	}

	public void setSatellite(boolean on)
	{
		satellite = on;
		invalidate();
	}

	public boolean isSatellite()
	{
		return satellite;
	}

	public void setStreetView(boolean on)
	{
		streetView = on;
		invalidate();
	}

	public boolean isStreetView()
	{
		return streetView;
	}

	public void setTraffic(boolean on)
	{
		// As with setStreetView, the flag is stored and the view repaints, but no traffic or
		// street view layer is ever drawn, unlike the library.
		traffic = on;
		invalidate();
	}

	public boolean isTraffic()
	{
		return traffic;
	}

	void moveTo(GeoPoint point)
	{
		center = point;
		postInvalidate();
	}

	int zoomTo(int level)
	{
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		postInvalidate();
		return zoom;
	}

	/** Picks the closest zoom at which the span fits the view; before layout it waits for the size. */
	void zoomToSpan(int latSpanE6, int lonSpanE6)
	{
		if (getWidth() == 0 || getHeight() == 0)
		{
			pendingSpan = new int[] { latSpanE6, lonSpanE6 };
			return;
		}
		pendingSpan = null;
		int z = MAX_ZOOM;
		double lat = center.getLatitudeE6() / 1E6;
		for (; z > MIN_ZOOM; z--)
		{
			double world = worldSize(z);
			double w = lonSpanE6 / 1E6 / 360.0 * world;
			double h = Math.abs(mercatorY(lat + latSpanE6 / 2E6, world) - mercatorY(lat - latSpanE6 / 2E6, world));
			if (w <= getWidth() && h <= getHeight())
				break;
		}
		zoomTo(z);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingSpan != null && w > 0 && h > 0)
			zoomToSpan(pendingSpan[0], pendingSpan[1]);
	}

	private static double worldSize(int zoom)
	{
		return 256.0 * (1L << zoom);
	}

	private static double mercatorY(double latDeg, double world)
	{
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latDeg));
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	private class MercatorProjection implements Projection
	{
		@Override
		public Point toPixels(GeoPoint in, Point out)
		{
			if (out == null)
				out = new Point();
			double world = worldSize(zoom);
			double cx = (center.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
			double cy = mercatorY(center.getLatitudeE6() / 1E6, world);
			double x = (in.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
			double y = mercatorY(in.getLatitudeE6() / 1E6, world);
			out.set((int) Math.round(x - cx + getWidth() / 2.0), (int) Math.round(y - cy + getHeight() / 2.0));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y)
		{
			double world = worldSize(zoom);
			double cx = (center.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
			double cy = mercatorY(center.getLatitudeE6() / 1E6, world);
			double wx = cx + x - getWidth() / 2.0;
			double wy = cy + y - getHeight() / 2.0;
			double lon = wx / world * 360.0 - 180.0;
			double n = Math.PI - 2 * Math.PI * wy / world;
			double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}

		@Override
		public float metersToEquatorPixels(float meters)
		{
			return (float) (meters / (EARTH_CIRCUMFERENCE / worldSize(zoom)));
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(satellite ? Color.rgb(0x3A, 0x4A, 0x3A) : Color.rgb(0xEE, 0xEA, 0xE0));
		Paint grid = new Paint();
		grid.setColor(satellite ? Color.rgb(0x55, 0x66, 0x55) : Color.rgb(0xCC, 0xC8, 0xBC));
		Point origin = projection.toPixels(new GeoPoint(0, 0), null);
		int ox = ((origin.x % 256) + 256) % 256, oy = ((origin.y % 256) + 256) % 256;
		for (int x = ox; x < getWidth(); x += 256)
			canvas.drawLine(x, 0, x, getHeight(), grid);
		for (int y = oy; y < getHeight(); y += 256)
			canvas.drawLine(0, y, getWidth(), y, grid);
		long when = getDrawingTime();
		for (Overlay o : new ArrayList<Overlay>(overlays))
		{
			// The boolean that each draw call returns is ignored here, whereas the library draws
			// the map again at once when an overlay returns true.
			o.draw(canvas, this, true, when);
			o.draw(canvas, this, false, when);
		}
		if (zoomControls)
		{
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(0xC0FFFFFF);
			canvas.drawRect(zoomButton(true), p);
			canvas.drawRect(zoomButton(false), p);
			p.setColor(Color.BLACK);
			p.setTextSize(40);
			p.setTextAlign(Paint.Align.CENTER);
			RectF in = zoomButton(true), out = zoomButton(false);
			canvas.drawText("+", in.centerX(), in.centerY() + 14, p);
			canvas.drawText("-", out.centerX(), out.centerY() + 14, p);
		}
	}

	private RectF zoomButton(boolean in)
	{
		float size = 64, margin = 16;
		float right = getWidth() - margin - (in ? 0 : size + margin);
		return new RectF(right - size, getHeight() - margin - size, right, getHeight() - margin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)
				dragging = true;
			if (dragging)
			{
				int dx = (int) (event.getX() - lastX), dy = (int) (event.getY() - lastY);
				center = projection.fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy);
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging)
			{
				if (zoomControls && zoomButton(true).contains(event.getX(), event.getY()))
					controller.zoomIn();
				else if (zoomControls && zoomButton(false).contains(event.getX(), event.getY()))
					controller.zoomOut();
				else if (isClickable())
				{
					GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
					for (int i = overlays.size() - 1; i >= 0; i--)
						if (overlays.get(i).onTap(p, this))
							break;
					performClick();
				}
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
