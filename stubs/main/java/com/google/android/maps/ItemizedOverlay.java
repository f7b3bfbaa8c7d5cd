/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls: an overlay of markers that the subclass hands out
 * by index (createItem/size); populate() reads them, draw paints them, a tap on one calls onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int minLat, maxLat, minLon, maxLon;

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
		if (defaultMarker != null && defaultMarker.getBounds().isEmpty())
			boundCenterBottom(defaultMarker);
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
		{
			Item item = createItem(i);
			items.add(item);
			GeoPoint p = item.getPoint();
			if (i == 0)
			{
				minLat = maxLat = p.getLatitudeE6();
				minLon = maxLon = p.getLongitudeE6();
			}
			else
			{
				minLat = Math.min(minLat, p.getLatitudeE6());
				maxLat = Math.max(maxLat, p.getLatitudeE6());
				minLon = Math.min(minLon, p.getLongitudeE6());
				maxLon = Math.max(maxLon, p.getLongitudeE6());
			}
		}
	}

	public final Item getItem(int position)
	{
		return items.get(position);
	}

	/** The centre of the items' bounding box, or null before populate() found any. */
	public GeoPoint getCenter()
	{
		if (items.isEmpty())
			return null;
		return new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2);
	}

	public int getLatSpanE6()
	{
		return items.isEmpty() ? 0 : maxLat - minLat;
	}

	public int getLonSpanE6()
	{
		return items.isEmpty() ? 0 : maxLon - minLon;
	}

	protected static Drawable boundCenterBottom(Drawable d)
	{
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected static Drawable boundCenter(Drawable d)
	{
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	private Drawable markerOf(Item item)
	{
		Drawable d = item.getMarker(0);
		if (d == null)
			return defaultMarker;
		if (d.getBounds().isEmpty())
			boundCenterBottom(d);
		return d;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Item item = items.get(i);
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			projection.toPixels(item.getPoint(), pt);
			drawAt(canvas, marker, pt.x, pt.y, shadow);
		}
	}

	/** Finds the topmost item whose marker covers the tapped point and hands it to onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		for (int i = 0; i < items.size(); i++)
		{
			Item item = items.get(i);
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			projection.toPixels(item.getPoint(), pt);
			Rect r = new Rect(marker.getBounds());
			r.offset(pt.x, pt.y);
			if (r.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index)
	{
		return false;
	}
}
