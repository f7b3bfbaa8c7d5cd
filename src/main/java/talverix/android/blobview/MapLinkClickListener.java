/*
 * Handles a tap on a MapLinkButton. For a single point with a known location, it routes from there
 * to the point when the maps library is present. While the location is still unknown, it opens a
 * map centred on the point. For any other geometry, it moves the result set back to the saved row
 * and opens a map of that geometry.
 */
package talverix.android.blobview;

import android.location.Location;
import android.view.View;

import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.geometry.Point2;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.maps.MapRouteActivity;
import talverix.android.market.R;
import talverix.android.util.DialogHelper;

import java.sql.SQLException;

class MapLinkClickListener implements View.OnClickListener {

	final MapLinkButton owner;

	MapLinkClickListener(MapLinkButton owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		mainApplication app = (mainApplication) owner.activity.getApplicationContext();
		if (owner.mapPoint != null) {
			Location lastLocation = app.getLastLocation();
			if (lastLocation != null) {
				if (app.getSettings().isMapsLibraryPresent()) {
					Location target = new Location("waypoint");
					// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees: 48856600
					// becomes 48.8566.
					target.setLatitude(owner.mapPoint.getLatitudeE6() / 1E6);
					target.setLongitude(owner.mapPoint.getLongitudeE6() / 1E6);
					MapRouteActivity.startRoute(owner.activity, lastLocation, target);
				} else {
					DialogHelper.showNoMapsToast(owner.activity);
				}
				// The slide transition is applied whether a route opened or only the no-maps toast
				// appeared.
				owner.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				DialogHelper.showToast(owner.activity, R.string.map_gps_waiting);
				// map centered on the column
				RenderChannelMapActivity.launchWithGeometry(owner.activity, "", new Point2(owner.mapPoint));
				owner.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		} else {
			// no single point: show the column's geometry
			try {
				LogUtils2.logDebug(this, "onClick", "selected map on row " + owner.row + " column " + owner.columnIndex);
				// Moves the result set to the row saved by setValue before reading the geometry.
				owner.resultSet.absolute(owner.row);
				RenderChannelMapActivity.launchWithGeometry(owner.activity, "", owner.resultSet.getColumnInfo(owner.columnIndex));
			} catch (SQLException e) {
				// A failed move or read shows an error and opens no map.
				LogUtils2.showError(owner.activity, "onClick", e, false);
			}
		}
	}
}
