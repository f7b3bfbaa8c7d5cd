/*
 * Shows the geometries of a GeometricRows set on a Google map, together with an optional fixed
 * position marker and the device location. The static launchers push the rows onto a shared stack
 * before starting the activity. onCreate and onResume read the top of that stack, and onDestroy
 * pops one entry, so each entry lives as long as the activity launched with it. GeometryOverlay
 * draws every row's enabled geometry channels as filled paths, point markers or a heat map, and
 * opens a record dialog on tap. When the map is dragged, GeometryMapView rewrites the GPS_LAT and
 * GPS_LONG values of a raw SQL request, and ReloadTask re-runs it to replace the displayed rows.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import talverix.android.geometry.GeometricRow;
import talverix.android.geometry.GeometricRows;
import talverix.android.geometry.Geometry;
import talverix.android.geometry.GeometryCollection;
import talverix.android.geometry.IndexedPoint;
import talverix.android.geometry.MultiPolygon;
import talverix.android.geometry.Point2;
import talverix.android.geometry.Polygon;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapRequest;
import talverix.android.soap.SoapSessionClient;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.trends.dialog.TrendsMenus;
import talverix.android.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

public class RenderChannelMapActivity extends MapActivity {

    /**
     * Shared by all instances. Each launch pushes exactly one entry (null from
     * launchFromApplication) and each onDestroy pops one, so the top is the entry of the most
     * recently launched instance still alive.
     */
    private static Stack stack = new Stack();
    private mainApplication app;
    Activity activity;
    private String mapType;
    private String title;
    /**
     * Latitude and longitude are held in microdegrees, as GeoPoint expects. For example, 45.5
     * degrees is stored as 45500000.
     */
    private int latitude;
    private int longitude;
    /**
     * True only when the launch type extra is exactly "heatmap". In that case drawGeometry
     * collects point pixels for drawHeatmap instead of drawing markers.
     */
    private boolean heatmap;
    GeometricRows resultSet;
    GeometryMapView mapView;
    MyLocationOverlay myLocation;
    /**
     * Set only when both coordinates are non-zero. refreshOverlays adds it right after the
     * location overlay.
     */
    private PositionOverlay positionMarker;

    /**
     * Pushes null so the map opens with no rows, and onCreateOptionsMenu then offers the map-mode
     * items instead. The cast truncates toward zero, so 12.3456789 becomes 12345678.
     */
    public static void launchFromApplication(Application app, String title, double lat, double lng) {
        stack.push(null);
        Intent i = new Intent(app, RenderChannelMapActivity.class);
        i.putExtra("type", "map");
        i.putExtra("title", title);
        i.putExtra("latitude", (int) (lat * 1E6));
        i.putExtra("longitude", (int) (lng * 1E6));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(i);
    }

    /**
     * Passes zero coordinates, so onCreate creates neither the location overlay nor the position
     * marker for a single-geometry map.
     */
    public static void launchWithGeometry(final Activity act, final String title,
            Geometry g) {
        launch(act, title, 0, 0, "map", new GeometricRows(g));
    }

    /**
     * The push happens before startActivity so that the new instance's onCreate can peek its rows.
     * Coordinates are converted to microdegrees by truncation, the same way as in
     * launchFromApplication.
     */
    public static void launch(final Activity act, String title, double lat, double lng, String type,
            GeometricRows g) {
        stack.push(g);
        Intent i = new Intent(act, RenderChannelMapActivity.class);
        i.putExtra("type", type);
        i.putExtra("title", title);
        i.putExtra("latitude", (int) (lat * 1E6));
        i.putExtra("longitude", (int) (lng * 1E6));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.activity = this;
        this.app = (mainApplication) this.getApplicationContext();

        // An empty stack means no launcher pushed an entry for this instance, so there is nothing
        // to show and the activity closes itself.
        if (stack.size() == 0) {
            DialogHelper.showToast(this, R.string.map_no_geometry);
            finish();
        } else {
            resultSet = (GeometricRows) stack.peek();
            mapType = this.getIntent().getExtras().getString("type");
            title = this.getIntent().getExtras().getString("title");
            latitude = this.getIntent().getExtras().getInt("latitude");
            longitude = this.getIntent().getExtras().getInt("longitude");
            heatmap = "heatmap".equals(mapType);
            this.setTitle(title);
            app.updateTitle(this);
            mapView = new GeometryMapView(this, app.getMapsKey());
            mapView.setEnabled(true);
            mapView.setClickable(true);
            mapView.setBuiltInZoomControls(true);
            setContentView(mapView);

            // Both values must be non-zero. A position exactly on the equator or the prime
            // meridian is therefore treated as no position, and no location overlays are made.
            if (latitude != 0 && longitude != 0) {
                myLocation = new MyLocationOverlay(this, mapView);
                positionMarker = new PositionOverlay(getResources().getDrawable(
                        R.drawable.map_my_position), new GeoPoint(latitude, longitude));
            }
            // Must run after mapView, myLocation and positionMarker are set, because it rebuilds
            // the overlay list from them.
            refreshOverlays();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils2.logDebug(this, "onResume", "Restoring map sate, geoms=" + stack.size());
        // Re-reads the top of the stack on every resume. When returning from the data view opened
        // by menu item 3, the zoom and center saved with setPending are applied here.
        resultSet = (GeometricRows) stack.peek();

        if (resultSet != null) {
            IndexedPoint ip = resultSet.takePending();
            if (ip != null) {
                mapView.setCenter(ip.point);
                // The IndexedPoint's index carries the zoom level and its point the center, as
                // stored in onOptionsItemSelected.
                mapView.setZoom(ip.index);
                mapView.invalidate();
            }
        }
        enableMyLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.logDebug(this, "onPause", "Paused");
        // Location updates and the compass run only between onResume and onPause.
        disableMyLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the push made by the launcher. The guard avoids popping an empty stack.
        if (stack.size() > 0) {
            stack.pop();
            LogUtils2.logDebug(this, "onResume", "Deleted geometry, current stack size is " + stack.size());
        } else {
            LogUtils2.logDebug(this, "onResume", "No geometry in stack to delete, started without geom ?");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.logDebug(this, "onConfigurationChanged", "Configuration changed");
        mapView.postInvalidate();
    }

    /**
     * Item ids 1 to 8 are dispatched in onOptionsItemSelected. Geometry items appear only when
     * rows are present, and map-mode items only when the activity was opened without rows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (latitude != 0 && longitude != 0) {
            menu.add(0, 8, 0, R.string.menu_map_find_address).setIcon(R.drawable.ic_menu_map_find_location);
        }

        if (resultSet != null) {
            if (resultSet.getPointCount() > 0) {
                menu.add(0, 1, 0, R.string.menu_map_ranges).setIcon(R.drawable.ic_menu_map_ranges);
            }
            if (resultSet.hasGeometryColumns()) {
                menu.add(0, 2, 0, R.string.menu_map_series).setIcon(R.drawable.ic_menu_map_series);
            }
            // The data item needs an underlying result set with at least one row.
            if (resultSet.getResultSet() != null && resultSet.getResultSet().getRowCount() > 0) {
                menu.add(0, 3, 0, R.string.menu_map_data).setIcon(R.drawable.ic_menu_map_data);
            }
        } else {
            menu.add(0, 4, 0, R.string.menu_map_mode_satellite).setIcon(R.drawable.ic_menu_map_mode_satellite);
            menu.add(0, 5, 0, R.string.menu_map_mode_streetview).setIcon(R.drawable.ic_menu_map_mode_streetview);
            menu.add(0, 6, 0, R.string.menu_map_mode_traffic).setIcon(R.drawable.ic_menu_map_mode_traffic);
            menu.add(0, 7, 0, R.string.menu_map_my_position).setIcon(R.drawable.ic_menu_map_my_position);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        case (1):
            try {
                // Shows legends and ranges using the record fetched for row 1 plus the rows'
                // geometry columns and flags. Any failure is reported through LogUtils2 instead of
                // closing the activity.
                TrendsMenus.showColumnLegendsAndRanges(this, resultSet.fetchResultAt(1), resultSet.getGeometryColumns(), resultSet.getGeometryFlags());
            } catch (Exception ex) {
                LogUtils2.showError(this, "onOptionsItemSelected", ex, false);
            }
            break;
        case (2):
            showColumnPicker();
            break;
        case (3):
            // Saves the current zoom and center in the shared rows before leaving, so onResume can
            // restore the same view when the user comes back.
            resultSet.setPending(new IndexedPoint(mapView.getZoomLevel(), mapView.getMapCenter()));
            RenderResultSetActivityOfResultSet.launch(this.activity, resultSet.getResultSet(), title);
            return false;
        case (4):
            mapView.setSatellite(!mapView.isSatellite());
            break;
        case (5):
            mapView.setStreetView(!mapView.isStreetView());
            break;
        case (6):
            mapView.setTraffic(!mapView.isTraffic());

            break;
        case (7):
            enableMyLocation();
            break;
        case (8):
            showAddressDialog();
            break;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_I) {
            int zoomlevel = mapView.getZoomLevel();
            mapView.setZoom(zoomlevel + 1);

        } else if (keyCode == KeyEvent.KEYCODE_O) {
            int zoomlevel = mapView.getZoomLevel();
            mapView.setZoom(zoomlevel - 1);

        } else if (keyCode == KeyEvent.KEYCODE_S) {
            mapView.setSatellite(true);
        } else if (keyCode == KeyEvent.KEYCODE_M) {
            mapView.setSatellite(false);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected boolean isLocationDisplayed() {
        return false;
    }

    /**
     * Rebuilds the overlay list in a fixed order: location overlay, position marker, then one
     * GeometryOverlay. findLocation depends on this order when it replaces entry 0. With rows the
     * map zooms to their bounds; without rows it centers on the stored position at zoom 16.
     */
    private void refreshOverlays() {
        if (mapView == null) {
            DialogHelper.showToast(this, "Resource R.id.mapView not found");
        } else {
            List<Overlay> list = mapView.getOverlays();
            list.clear();

            if (myLocation != null) {
                list.add(myLocation);
            }
            if (positionMarker != null) {
                list.add(positionMarker);
            }

            if (resultSet != null && resultSet.size() > 0) {
                DialogHelper.showToast(this, "Rendering " + resultSet.size() + " geometries");
                LogUtils2.logDebug(this, "onCreate", "Adding " + resultSet.size() + " marker(s) as overlay");
                GeometryOverlay go = new GeometryOverlay(getResources().getDrawable(R.drawable.map_marker), this);
                // Adds a single item at the rows' center. The geometries themselves are drawn by
                // the overlay's draw method, not as items.
                go.addItem();
                list.add(go);
                zoomToGeometries();
            } else {
                centerOn(new GeoPoint(latitude, longitude));
            }
            // Every rebuild resets the map to non-satellite mode and shows the zoom controls.
            mapView.setSatellite(false);
            mapView.setBuiltInZoomControls(true);
            mapView.displayZoomControls(true);
            mapView.postInvalidate();
        }
    }

    /**
     * The spans are absolute differences of the rows' bounds in microdegrees. For example,
     * latitudes from 45.0 to 45.2 give a span of 200000.
     */
    private void zoomToGeometries() {
        LogUtils2.logDebug(this, "__zoomToPosition",
                "max-lat=" + resultSet.getMaxLat() + ", max-lng=" + resultSet.getMaxLng() + " min-lat=" + resultSet.getMinLat() + ", min-lng=" + resultSet.getMinLng());
        zoomToSpan2(Math.abs(resultSet.getMaxLat() - resultSet.getMinLat()),
                Math.abs(resultSet.getMaxLng() - resultSet.getMinLng()),
                resultSet.getCenter());
    }

    /**
     * The center is set before zooming, so zoomToSpan fits the span around the rows' center.
     */
    private void zoomToSpan2(int latSpan, int lngSpan, GeoPoint center) {
        mapView.setCenter(center);
        mapView.zoomToLatLngSpan(latSpan, lngSpan);
        LogUtils2.logDebug(this, "__zoomToPosition", "center=" + center + ", lat=" + latSpan + ", lng=" + lngSpan + " Zoom=" + mapView.getZoomLevel());
    }

    private void centerOn(GeoPoint geoPoint) {
        LogUtils2.logDebug(this, "__zoomToPosition", "center=" + geoPoint);
        mapView.setCenter(geoPoint);
        mapView.setZoom(16);
    }

    /**
     * Each call also registers a first-fix callback, so the map animates to the device position
     * once a fix is available.
     */
    private void enableMyLocation() {
        LogUtils2.logDebug(this, "__enableMyLocationOverlay", "myLocation=" + myLocation);
        if (myLocation != null) {
            myLocation.enableMyLocation();
            myLocation.enableCompass();
            myLocation.runOnFirstFix(new SetLocationRunnable(this));
        }
    }

    private void disableMyLocation() {
        LogUtils2.logDebug(this, "__disableMyLocationOverlay", "myLocation=" + myLocation);
        if (myLocation != null) {
            myLocation.disableMyLocation();
            myLocation.disableCompass();
        }
    }

    private class SetLocationRunnable implements Runnable {

        RenderChannelMapActivity parent;

        public SetLocationRunnable(RenderChannelMapActivity parent) {
            this.parent = parent;
        }

        public void run() {
            // Moves the map to the location overlay's current fix. It is run by runOnFirstFix.
            mapView.getController().animateTo(myLocation.getMyLocation());
        }
    }

    /**
     * Builds one checkbox row per geometry column, in the order of getGeometryColumns. Each
     * checkbox writes into the flags array obtained here. Pressing OK calls refreshOverlays so the
     * map redraws with the new selection.
     */
    private void showColumnPicker() {
        try {
            ColumnMetadata metada = resultSet.fetchResultAt(1).getMetaInfo();
            Integer[] geoms = resultSet.getGeometryColumns();
            boolean[] flags = resultSet.getGeometryFlags();

            TableLayout layout = new TableLayout(this);

            for (int i = 0; i < geoms.length; i++) {
                int geomColumn = geoms[i];
                TableRow row = new TableRow(this);
                CheckBox cb = new CheckBox(this);
                // The listener is attached before setChecked, so setChecked can only write
                // flags[i] back into flags[i].
                cb.setOnCheckedChangeListener(new ChannelCheckListener(this, flags, i));
                cb.setPadding(2, 2, 2, 2);
                cb.setChecked(flags[i]);
                row.addView(cb);
                TextView label = new TextView(this);
                label.setPadding(2, 2, 2, 2);
                row.addView(label);
                layout.addView(row);
                // Columns with a range style take their label from the column that resolveLink
                // returns for them.
                if (metada.hasRangeStyle(geomColumn)) {
                    label.setText(metada.getColumnLabel(metada.resolveLink(geomColumn)));
                } else {
                    label.setText(metada.getColumnLabel(geomColumn));
                }
            }

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setPositiveButton(R.string.action_ok, new RefreshCancelListener(this));
            AlertDialog ad = b.create();
            ad.setTitle(R.string.map_select_geometries);
            ScrollView s = new ScrollView(this);
            s.addView(layout);
            ad.setView(s);
            ad.show();
        } catch (Exception ex) {
            LogUtils2.showError(this, "__toggleColumns", ex, false);
        }
    }

    /**
     * The index is the position in the geometry column array. It is the same position that
     * GeometryOverlay.draw uses as the channel index into the flags.
     */
    private class ChannelCheckListener implements CompoundButton.OnCheckedChangeListener {

        private boolean[] flags;
        private int index;

        public ChannelCheckListener(Activity activity, boolean[] flags, int index) {
            this.flags = flags;
            this.index = index;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            flags[index] = isChecked;
        }
    }

    private class RefreshCancelListener implements android.content.DialogInterface.OnClickListener {

        RenderChannelMapActivity parent;

        public RefreshCancelListener(RenderChannelMapActivity activity) {
            parent = activity;
        }

        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            refreshOverlays();
        }
    }

    /**
     * Builds a dialog with a label and an empty text field. OK passes the typed text to
     * findLocation, and Cancel just dismisses.
     */
    private void showAddressDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        TextView left = new TextView(this);
        left.setText(R.string.map_address);


        final EditText right = new EditText(this);
        right.setText("");

        b.setPositiveButton(R.string.action_ok, new TextInputOkListener(this, right));
        b.setNegativeButton(R.string.action_cancel, new DismissListener(this));

        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(4, 4, 4, 4);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(left, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.addView(right, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        AlertDialog ad = b.create();

        ad.setTitle(R.string.menu_map_find_address);
        ad.setView(layout);
        ad.show();

    }

    /**
     * Geocodes the text and uses only the first match. If there is no match, the map is left
     * unchanged. A failure is shown as an error on the UI thread.
     */
    private void findLocation(final String value) {

        final Geocoder g = new Geocoder(this);
        // The lookup may wait on the network, so it runs off the UI thread and the map is
        // updated back on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    LogUtils2.logDebug(RenderChannelMapActivity.this, "__findLocation", "Finding location for " + value);
                    List<Address> addresses = g.getFromLocationName(value, 1);

                    LogUtils2.logDebug(RenderChannelMapActivity.this, "__findLocation", addresses.size() + " location(s) found");

                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);

                        // Converts degrees to microdegrees by truncation, for example 48.8584
                        // becomes 48858400.
                        final GeoPoint p = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));

                        runOnUiThread(new Runnable() {
                            public void run() {
                                List<Overlay> list = mapView.getOverlays();

                                PositionOverlay position = new PositionOverlay(getResources().getDrawable(
                                        R.drawable.map_my_position), p);
                                // Location updates are stopped so the device position does not
                                // replace the found address.
                                disableMyLocation();
                                // The first overlay (my location) is replaced by the found address
                                list.set(0, position);
                                mapView.postInvalidate();
                                centerOn(p);
                            }
                        });

                    }

                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LogUtils2.showError(activity, "__findLocation", ex, false);
                        }
                    });
                }
            }
        }).start();
    }

    private class DismissListener implements android.content.DialogInterface.OnClickListener {

        RenderChannelMapActivity parent;

        public DismissListener(RenderChannelMapActivity parent) {
            this.parent = parent;
        }


        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
        }
    }

    public class TextInputOkListener implements DialogInterface.OnClickListener {

        private TextView input;
        RenderChannelMapActivity parent;

        public TextInputOkListener(RenderChannelMapActivity parent, TextView input) {
            this.parent = parent;
            this.input = input;
        }

        public void onClick(DialogInterface dialog, int which) {
            parent.findLocation(input.getText().toString());

        }
    }

    /**
     * p holds the last center set through setCenter or seen at the end of a touch. onTouchEvent
     * compares it with the current center to detect a drag.
     */
    public class GeometryMapView extends com.google.android.maps.MapView {

        private GeoPoint p;


        public GeometryMapView(android.content.Context context,
                java.lang.String MapsKey) {
            super(context, MapsKey);

        }


        public void setCenter(GeoPoint p) {
            this.p = p;
            getController().animateTo(p);
        }

        public void setZoom(int zoom) {
            getController().setZoom(zoom);
        }

        public void zoomToLatLngSpan(int latSpan, int lngSpan) {
            getController().zoomToSpan(latSpan, lngSpan);
        }

        // Reloads the query around the new center once the map has been dragged
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Only the end of a gesture is examined. Rows, an underlying result set and a parser
            // are all required, because reloading re-runs the parser's request.
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (resultSet == null) break;

                ExtendedResultSet rs = resultSet.getResultSet();

                if (rs == null) break;

                if (rs.getParser() == null) break;

                GeoPoint currentCenter = mapView.getMapCenter();

                if (p != null) {
                    int latOffset = Math.abs(currentCenter.getLatitudeE6() - p.getLatitudeE6());
                    int lngOffset = Math.abs(currentCenter.getLongitudeE6() - p.getLongitudeE6());
                    // Both offsets must be non-zero. A drag that keeps the exact latitude or
                    // longitude in microdegrees does not reload, and neither does a plain tap.
                    if (latOffset > 0 && lngOffset > 0) {
                        try {
                            reloadAt(rs, currentCenter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Updated after every qualifying touch-up, so the next drag is measured from where
                // this one ended.
                p = currentCenter;

            }
            return super.onTouchEvent(event);
        }

        /**
         * Converts the microdegree center to degrees, for example 45500000 becomes 45.5. Only
         * "rawsql" requests whose text has both GPS_LAT and GPS_LONG are rewritten and re-run;
         * other request types are only logged.
         */
        public void reloadAt(ExtendedResultSet resp, GeoPoint currentCenter) {
            double lat = currentCenter.getLatitudeE6() / 1e6;
            double lng = currentCenter.getLongitudeE6() / 1e6;

            String type = resp.getParser().getRequestType();
            String sql = resp.getParser().getRequest().toString();

            LogUtils2.logDebug(this, "locationChanged", "Reloading reponse type '" + type + "' at location lat=" + lat + " lng=" + lng + "\n");

            if ("rawsql".equals(type)) {

                if (sql.indexOf("GPS_LAT") != -1 && sql.indexOf("GPS_LONG") != -1) {
                    // Rebuild the query replacing the values of the GPS_LAT and GPS_LONG elements
                    final StringTokenizer st = new StringTokenizer(sql, " <>\t\n\r", true);
                    StringBuilder rawsql = new StringBuilder();

                    while (st.hasMoreTokens()) {

                        String s = st.nextToken();
                        if (s.equals("GPS_LAT")) {
                            rawsql.append(s);
                            appendUntil(st, rawsql, ">");
                            appendUntil(st, rawsql, ">");
                            st.nextToken();
                            rawsql.append(lat);
                        } else if (s.equals("GPS_LONG")) {
                            rawsql.append(s);
                            appendUntil(st, rawsql, ">");
                            appendUntil(st, rawsql, ">");
                            st.nextToken();
                            rawsql.append(lng);
                        } else {
                            rawsql.append(s);
                        }
                    }

                    // The rewritten query runs on a background thread. The task's dialog shows the
                    // new coordinates while it runs.
                    new ReloadTask(lat, lng).execute(rawsql.toString());
                }

            } else {
                LogUtils2.logDebug(this, "locationChanged", "can't reload a soap response of type '" + type + "'");
            }
        }

        /**
         * Copies tokens up to and including the first one equal to delim. If delim is never found,
         * the rest of the tokens are copied.
         */
        private void appendUntil(StringTokenizer st, StringBuilder sql, String delim) {

            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                sql.append(s);
                if (s.equals(delim)) break;
            }
        }
    }

    private class InvalidateRunnable implements Runnable {

        ReloadTask parent;

        public InvalidateRunnable(ReloadTask task) {
            this.parent = task;
        }

        /**
         * Posted after the runnable that assigns resultSet, onto the same UI thread queue, so the
         * redraw sees the new rows.
         */
        public void run() {
            mapView.invalidate();
        }
    }

    /**
     * Shows a spinner, runs the query in the background, then dismisses the spinner on the UI
     * thread and reports any stored failure. The coordinates are used only for the dialog message.
     */
    private class ReloadTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Created with the task, which reloadAt builds during touch handling on the UI thread.
         */
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        private double latitude, longitude;
        private Exception ex;

        public ReloadTask(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }

        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("location changed");
            progressDialog.setMessage(latitude + ", " + longitude);
            progressDialog.show();
        }

        /**
         * Opens a new session client for each reload and parses the response into new rows with no
         * geometry argument. It returns 0 whether or not the query succeeds; a failure is only
         * kept in ex for finishLoading.
         */
        protected Integer fetchGeometries(String... query) {

            try {
                LogUtils2.logDebug(this, "doInBackground", "Executing " + query[0]);
                SoapSessionClient client = new SoapSessionClient(app, null);
                SqlResponseParser parser = new SqlResponseParser(client, client.execute(new SoapRequest(client, query[0])));
                ExtendedResultSet rs = parser.getResult();
                final GeometricRows rows = new GeometricRows(null, rs);
                // resultSet is replaced on the UI thread, followed by the redraw. The stack entry
                // is not replaced, so onResume brings back the stacked rows.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        resultSet = rows;
                    }
                });
                activity.runOnUiThread(new InvalidateRunnable(ReloadTask.this));
            } catch (Exception ex1) {
                ex = ex1;
                LogUtils2.log("E", this, "doInBackground", "Error", ex1);
            }
            return 0;

        }

        @Override
        protected Integer doInBackground(String... query) {
            return fetchGeometries(query);
        }

        protected void onProgressValues(Integer... progress) {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onProgressValues(progress);
        }

        /**
         * Dismisses the spinner only if it is still showing, then shows the error captured during
         * the background work, if there is one.
         */
        protected void finishLoading(Integer result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (ex != null) {
                LogUtils2.showError(activity, "onPostExecute", ex, false);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishLoading(result);
        }
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast in the constructor fails. The bitmap's
     * top-left corner is placed at the projected point, unlike drawPointMarker, which anchors its
     * bitmap bottom-center.
     */
    class PositionOverlay extends Overlay {

        private Bitmap marker;
        private GeoPoint p;

        public PositionOverlay(Drawable marker, GeoPoint p) {
            this.marker = ((BitmapDrawable) marker).getBitmap();
            this.p = p;
        }

        public void draw(Canvas canvas, MapView mapView, boolean shadow) {

            Point screenCoords = new Point();
            Projection projection = mapView.getProjection();
            projection.toPixels(p, screenCoords);

            canvas.drawBitmap(marker, screenCoords.x, screenCoords.y, null);
        }
    }

    private class ResultSetOpenListener implements View.OnClickListener {

        private ExtendedResultSet rs;
        private String title;
        private AlertDialog dialog;

        public ResultSetOpenListener(GeometryOverlay overlay, ExtendedResultSet rs, String title, AlertDialog dialog) {
            this.rs = rs;
            this.title = title;
            this.dialog = dialog;
        }

        /**
         * Closes the record dialog first, then opens the record's result set in the table view,
         * with the key text as its title.
         */
        public void onClick(View v) {
            dialog.dismiss();
            RenderResultSetActivityOfResultSet.launch(activity, rs, title);
        }
    }

    class GeometryOverlay
            extends ItemizedOverlay {

        /**
         * items holds the single OverlayItem that refreshOverlays adds. heatPoints collects
         * projected screen points during one non-shadow draw pass and is cleared at the start of
         * each pass.
         */
        private ArrayList items = new ArrayList();
        private ArrayList heatPoints = new ArrayList();
        private int markerWidth;
        private int markerHeight;
        private Bitmap markerBitmap;
        private Context context;

        public GeometryOverlay(Drawable defaultMarker, Context context) {
            super(defaultMarker);
            this.markerWidth = defaultMarker.getIntrinsicWidth();
            this.markerHeight = defaultMarker.getIntrinsicHeight();
            this.markerBitmap = ((BitmapDrawable) defaultMarker).getBitmap();
            this.context = context;
        }

        /**
         * populate must follow the change to items so ItemizedOverlay refreshes its items through
         * size and createItem.
         */
        public void addItem() {
            OverlayItem item = new OverlayItem(resultSet.getCenter(), "title", "snippet");
            items.add(item);
            populate();
        }

        protected OverlayItem createItem(int index) {
            return (OverlayItem) items.get(index);
        }

        public int size() {
            return items.size();
        }



        /**
         * Turns the marker's pixel size into a tolerance in microdegrees by projecting screen
         * points (0,0) and (width,height). For example, if they map 3200 units apart in each
         * direction, off_lat and off_lng are both 3200. Rows are tested in order, the first match
         * opens its record, and the number passed is the row index plus one.
         */
        public boolean onTap(GeoPoint p, MapView mapView) {

            // Tolerance in E6 degrees equivalent to the marker size
            GeoPoint start = mapView.getProjection().fromPixels(0, 0);
            GeoPoint end = mapView.getProjection().fromPixels(markerWidth, markerHeight);

            int off_lat = Math.abs(end.getLatitudeE6() - start.getLatitudeE6());
            int off_lng = Math.abs(end.getLongitudeE6() - start.getLongitudeE6());

            LogUtils2.logDebug(this, "onTap", "Searching point=" + p
                    + " maker w=" + markerWidth
                    + " h=" + markerHeight
                    + " maker=" + start + " " + end
                    + " off_lat=" + off_lat + " off_lng=" + off_lng);

            boolean[] flags = resultSet.getGeometryFlags();

            for (int index = 0; index < resultSet.size(); index++) {
                GeometricRow g = (GeometricRow) resultSet.get(index);

                if (g.matchesPoint(p, off_lat, off_lng, flags)) {
                    LogUtils2.logDebug(this, "onTap", "Found point=" + p + " at physical row " + index);
                    showRecordDialog(index + 1);
                    return true;
                }
            }
            LogUtils2.logDebug(this, "onTap",
                    "Not found point=" + p
                    + " maker w=" + markerWidth
                    + " h=" + markerHeight
                    + " maker=" + start + " " + end
                    + " off_lat=" + off_lat + " off_lng=" + off_lng);

            // With no row matched, the default handling may still hit the single center item and
            // reach onTap(int).
            return super.onTap(p, mapView);
        }

        protected boolean onTap(int index) {
            LogUtils2.logDebug(this, "onTap", "Index=" + index);
            // Adds one to the item index, the same adjustment the point search makes before
            // calling showRecordDialog.
            showRecordDialog(index + 1);
            return true;
        }

        /**
         * Drawing happens only in the non-shadow pass. When geometry columns are known, channel g
         * is drawn only if flags[g] is set; otherwise every channel is drawn. Debug builds also
         * outline each row's bounds in green and the whole set's bounds in red, padded by 2
         * pixels. Collected heat points are painted last, above all rows.
         */
        public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {

            if (shadow == false) {

                heatPoints.clear();

                Projection projection = mapView.getProjection();

                Integer[] columns = resultSet.getGeometryColumns();
                boolean[] flags = resultSet.getGeometryFlags();
                boolean hasColumns = columns != null;

                if (hasColumns) LogUtils2.logDebug(this, "draw", "Drawing geometries on " + columns.length + " posible columns and " + resultSet.size() + " row(s)");

                for (int r = 0; r < resultSet.size(); r++) {

                    GeometricRow row = (GeometricRow) resultSet.get(r);
                    Geometry[] channels = row.getGeometries();

                    for (int g = 0; g < channels.length; g++) {

                        if (hasColumns) {
                            if (flags[g] == true) {
                                drawGeometry(canvas, projection, channels[g]);

                                if (app.isDebugBuild()) {
                                }

                            } else {
                                if (app.isDebugBuild()) {

                                }
                            }
                        } else {
                            drawGeometry(canvas, projection, channels[g]);
                        }
                    }
                    if (app.isDebugBuild()) {
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(0xA000FF00);
                        drawBounds(canvas, projection,
                                row.getMinLat(), row.getMinLng(),
                                row.getMaxLat(), row.getMaxLng(), paint, 0);
                    }
                }
                if (app.isDebugBuild()) {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xA0FF0000);
                    drawBounds(canvas, projection,
                            resultSet.getMinLat(), resultSet.getMinLng(),
                            resultSet.getMaxLat(), resultSet.getMaxLng(), paint, 2);
                }
                if (heatPoints.size() > 0) {
                    canvas.drawColor(0x0000000);
                    drawHeatmap(canvas);
                }

            }
        }

        /**
         * Looks up the record for the one-based row index and shows its key in a dialog. The key
         * is read from the column position that getNextFreeColumn returns. A null record shows
         * nothing, and any failure is reported instead of thrown.
         */
        private void showRecordDialog(int rowIndex) {
            app.vibrate(100);

            try {
                ExtendedResultSet rs = resultSet.fetchResultAt(rowIndex);

                if (rs != null) {
                    AlertDialog dialog = new AlertDialog.Builder(context).create();

                    int pkOffset = rs.getNextFreeColumn();
                    String pk = rs.getString(pkOffset);

                    TextView t = new TextView(context);
                    t.setText(pk);
                    t.setPadding(4, 2, 2, 2);
                    ImageView i = new ImageView(context);
                    i.setImageResource(R.drawable.map_arrow_show_keycolumn);
                    i.setPadding(2, 2, 4, 2);

                    RelativeLayout layout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams pkDescriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams pkIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pkDescriptionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    pkDescriptionParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    pkIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(t, pkDescriptionParams);
                    layout.addView(i, pkIconParams);

                    // Tapping anywhere in the layout opens the record's full result set through
                    // ResultSetOpenListener.
                    layout.setOnClickListener(new ResultSetOpenListener(this, rs, pk, dialog));
                    dialog.setView(layout);
                    dialog.show();
                }
            } catch (Exception ex) {
                LogUtils2.showError(RenderChannelMapActivity.this.activity, "onTap", ex, false);
            }
        }

        /**
         * Dispatches on the type code, casting to Point2, Polygon, MultiPolygon or
         * GeometryCollection. Points return early, either as heat points or as markers. Polygon
         * outlines are added to one shared path and filled in a single drawPath call. Collection
         * parts are drawn recursively, each with its own path and color.
         */
        private void drawGeometry(Canvas canvas, Projection projection, Geometry g) {

            if (g != null) {
                Point point;
                Path path = new Path();
                switch (g.getType()) {
                case 1:
                    Point2 c = (Point2) g;
                    if (heatmap) {
                        point = new Point();
                        projection.toPixels(c.getPoint(), point);
                        heatPoints.add(point);
                        return;

                    } else {
                        drawPointMarker(canvas, projection, (Point2) g);
                    }

                    return;
                case 2:
                    Polygon e = (Polygon) g;
                    addLinePath(projection, e, path);
                    break;
                case 3:
                    MultiPolygon m = (MultiPolygon) g;
                    for (int index = 0; index < m.getPolygonCount(); index++) {
                        Polygon l = m.getPolygon(index);
                        addLinePath(projection, l, path);
                    }
                    break;

                case 4:
                    GeometryCollection collection = (GeometryCollection) g;
                    for (int index = 0; index < collection.getPartCount(); index++) {
                        Geometry part = collection.getPart(index);
                        drawGeometry(canvas, projection, part);
                    }
                    break;
                }

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                // The XOR flips bits only in the alpha byte. A tag of 0xFF3366CC gives 0xA03366CC,
                // which is alpha 160, so a fully opaque tag becomes translucent.
                paint.setColor(g.getTag() ^ 0x5f000000);
                canvas.drawColor(0x000000);
                canvas.drawPath(path, paint);
            }

        }

        /**
         * Higher latitudes project to smaller y values, so the rectangle runs from the
         * maximum-latitude point at the top to the minimum-latitude point at the bottom. offset
         * widens it by that many pixels on each side.
         */
        private void drawBounds(Canvas canvas, Projection projection, int minLat,
                int minLng, int maxLat, int maxLng, Paint paint, int offset) {

            Point position1 = new Point();
            Point position2 = new Point();

            GeoPoint p1 = new GeoPoint(minLat, minLng);
            GeoPoint p2 = new GeoPoint(maxLat, maxLng);

            projection.toPixels(p1, position1);
            projection.toPixels(p2, position2);

            canvas.drawRect(position1.x - offset, position2.y - offset, position2.x + offset, position1.y + offset, paint);
        }

        /**
         * Starts a new contour at the first vertex, then adds a line to each following vertex, so
         * n vertices give n - 1 segments. The fill closes the contour. A polygon with fewer than
         * two vertices adds nothing to the path.
         */
        private void addLinePath(Projection projection, Polygon e, Path path) {

            for (int index = 0; index < e.getVertexCount() - 1; index++) {

                Point position1 = new Point();
                Point position2 = new Point();

                projection.toPixels(e.getVertex(index), position1);
                projection.toPixels(e.getVertex(index + 1), position2);

                if (index == 0) {
                    path.moveTo(position1.x, position1.y);
                }
                path.lineTo(position2.x, position2.y);
            }
        }

        /**
         * Uses the point's own bitmap when it has one, otherwise the overlay's default marker. The
         * bitmap is anchored bottom-center: a 32x40 bitmap at pixel (100,200) is drawn with its
         * top-left corner at (84,160).
         */
        private void drawPointMarker(Canvas canvas, Projection projection, Point2 c) {
            Point point = new Point();
            projection.toPixels(c.getPoint(), point);
            Bitmap bitmap = c.getBitmap();
            if (bitmap == null) {
                bitmap = markerBitmap;
            }
            canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight(), null);

            if (app.isDebugBuild()) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff0000ff);
                canvas.drawCircle(point.x, point.y, 5, paint);
            }

        }

        /**
         * Renders the collected points as accumulated alpha over the whole canvas, then maps each
         * pixel's alpha through a 256-entry gradient table and draws the result in one call.
         */
        private void drawHeatmap(Canvas canvas) {
            String[] gradientColors = new String[]{"#00FFFFFF", "#AA1938FF", "#AA0DC6FF", "#AA12DFFF", "#AA38FFB6", "#AA0FFF37", "#AAA7FF0F", "#AAFFF70A", "#AAFFDE08", "#AAFF850A", "#AAD40210", "#AAFFE0E0"};
            int[] gradient = buildGradientColors(gradientColors);
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int[] bitmap = buildHeatmapPixels(heatPoints, w, h);

            // The accumulated alpha of each pixel selects its color in the gradient
            for (int i = 0; i < bitmap.length; i++) {
                // Alpha is always between 0 and 255, so it always indexes inside the 256-entry
                // gradient table.
                bitmap[i] = gradient[Color.alpha(bitmap[i])];
            }

            canvas.drawBitmap(bitmap, 0, w, 0, 0, w, h, true, null);

        }

        /**
         * Draws the parsed colors as an evenly spaced horizontal gradient across a 256x1 bitmap
         * with paint alpha 200, then reads that single pixel row back as the table. With 12
         * colors, the color stops fall every 1/11 of the width.
         */
        public int[] buildGradientColors(String colors[]) {
            int[] pixels = new int[256];
            int[] colorInts = new int[colors.length];

            for (int i = 0; i < colors.length; i++) {
                String color = colors[i];
                colorInts[i] = Color.parseColor(color);
            }

            Paint paint = new Paint();
            Bitmap gradientBitmap = Bitmap.createBitmap(pixels.length, 1, android.graphics.Bitmap.Config.ARGB_8888);
            Canvas gradientCanvas = new Canvas(gradientBitmap);
            LinearGradient gradient = new LinearGradient(0, 0, pixels.length, 0, colorInts, null, Shader.TileMode.CLAMP);
            paint.setAlpha(200);
            paint.setShader(gradient);
            gradientCanvas.drawRect(0, 0, pixels.length, 30, paint);
            gradientBitmap.getPixels(pixels, 0, 256, 0, 0, 256, 1);

            return pixels;
        }

        /**
         * Paints a radius-25 radial gradient around each point, fading from alpha 64 at the center
         * to 0 at the edge, on a transparent bitmap. Overlaps add up through normal alpha
         * blending: two coinciding centers give about 64 + 64 × (1 − 64/255) ≈ 112.
         */
        public int[] buildHeatmapPixels(ArrayList points, int width, int height) {

            Bitmap heatmapBitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            Canvas heatmapCanvas = new Canvas(heatmapBitmap);
            Paint paint = new Paint();
            Shader shader;

            heatmapCanvas.drawARGB(000, 255, 255, 255);

            for (int i = 0; i < points.size(); i++) {
                Point p = (Point) points.get(i);
                int radio = 25;
                // The canvas is translated to the point and back for every point, so each gradient
                // can be built centered at the origin.
                heatmapCanvas.translate(p.x, p.y);
                shader = new RadialGradient(0, 0, radio, Color.argb(64, 0, 0, 0), 0, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                heatmapCanvas.drawRect(-radio, -radio, radio * 2, radio * 2, paint);
                heatmapCanvas.translate(-p.x, -p.y);
            }
            int[] pixels = new int[width * height];
            heatmapBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            return pixels;
        }
    }
}
