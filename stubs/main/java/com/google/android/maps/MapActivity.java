/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls: the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed()
	{
		return false;
	}
}
