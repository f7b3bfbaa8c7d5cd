/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls: moves and zooms its MapView at once (no animation).
 */
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point)
	{
		setCenter(point);
	}

	public void setCenter(GeoPoint point)
	{
		if (point != null)
			mapView.moveTo(point);
	}

	public int setZoom(int zoomLevel)
	{
		return mapView.zoomTo(zoomLevel);
	}

	public boolean zoomIn()
	{
		int z = mapView.getZoomLevel();
		return mapView.zoomTo(z + 1) != z;
	}

	public boolean zoomOut()
	{
		int z = mapView.getZoomLevel();
		return mapView.zoomTo(z - 1) != z;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6)
	{
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
