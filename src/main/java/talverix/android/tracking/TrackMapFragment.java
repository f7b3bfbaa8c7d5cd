/*
 * Draws one recorded track on a map. onCreateView builds or reuses the MapView, installs a
 * my-location overlay and then a route overlay, and gets the secondary database. Each onResume
 * reads the track id and date from TrackingMapActivity and loads that track's points for that day
 * into the shared points list, then fits the map to them. Live location and the compass run only
 * for the GPS service's current track on today's date. RouteOverlay reads the same list on every
 * draw.
 */
package talverix.android.tracking;

import android.app.Fragment;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrackMapFragment extends Fragment 
{
	public final static String TAG = TrackMapFragment.class.getName();
	/**
	 * Package-private so CenterOnFixTask can reach the overlay and the map.
	 */
	MyLocationOverlay locationOverlay;
	MapView mapView;
	/**
	 * Bounding box of the loaded points in microdegrees; loadPoints seeds it from the first row,
	 * so it only means something while points is non-empty.
	 */
	private int minLat;
	private int maxLat;
	private int minLng;
	private int maxLng;
	private DatabaseManager database;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private mainApplication app; 
	/**
	 * TrackPoint objects in location_id order, which is the order RouteOverlay connects them.
	 */
	private ArrayList points = new ArrayList ();
	private GpsTrackingService gpsService;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedinstancestate)
	{
		app = (mainApplication) getActivity().getApplicationContext();

		gpsService = app.getCoreService().getGpsService();
		
		// A MapView kept by this fragment instance is reused when the view is recreated.
		if(mapView == null){
	        mapView = new MapView(getActivity(), app.getMapsKey());			
		}
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);


        /* Add a location overlay since we want to be able to show the
         * current location on the map.
         */

        mapView.getOverlays().clear();
        // Overlays are cleared first so a reused MapView doesn't gather duplicate overlays. The
        // location overlay is added before the route, so the route is drawn on top of it.
        locationOverlay = new TrackLocationOverlay(this,getActivity(), mapView);
        mapView.getOverlays().add(locationOverlay);
        
        /* Add the customized overlay which draws the route. */
        mapView.getOverlays().add(new RouteOverlay(mapView));	
		
        
         try 
         {
        	 // A failure is only printed, and database keeps whatever value it had before.
        	 database = app.getSecondaryDatabase();
         } 
         catch (Exception e) 
         {
        	 e.printStackTrace();
         }
         return mapView;
     }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        // Location and compass updates stop while the fragment is paused; onResume decides whether
        // to turn them back on.
        locationOverlay.disableMyLocation();
        locationOverlay.disableCompass();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        // Both casts assume the host activity is a TrackingMapActivity.
        long trackId = ((TrackingMapActivity)getActivity()).getTrackId();
        
        Date date = ((TrackingMapActivity)getActivity()).getDate();
        
        mapView.getController().setZoom(18);

        // Live updates only for the service's active track and only when the stored date is today,
        // compared as yyyy-MM-dd strings; a track from an earlier day shows only stored points.
        if(gpsService.getTrackId() == trackId && dateFormat.format(new Date()).equals(dateFormat.format(date))){
        	locationOverlay.enableCompass();
            locationOverlay.enableMyLocation();
        }else{
        	locationOverlay.disableCompass();
            locationOverlay.disableMyLocation();        	
        }
        
        loadPoints(trackId,date.getTime());
        
        // Queues CenterOnFixTask so the map pans to the device once a first fix arrives.
        locationOverlay.runOnFirstFix(new CenterOnFixTask(this));
    }	

    private void loadPoints(long trackId,long date)
    {
		// A non-negative date limits rows to that day through SQLite's date(user_time); a negative
		// one drops the day filter and loads the whole track.
		String dateStr = dateFormat.format(new Date(date));
		
		// Cleared first; if the query fails, only the rows read before the error remain.
		points.clear();
    	try{
    		// The user code is bound as a parameter, and ORDER BY location_id keeps points in
    		// recording order.
    		Cursor cursor = database
    				.rawQueryArgs(
    					  "SELECT provider, user_accuracy, user_latitude, user_longitude"
    					+"\t\t\n  FROM core_geoposition"
    					+"\n WHERE user_code = ?"
    					+"\n"+((date >= 0) ? (
    					"   AND date(user_time) = \'"+dateStr+"\'\n") : (""))
    					+"   AND track_id  = "+trackId
    					+"\n"
    					+"ORDER BY location_id"
    					, new String[] { app.getConnection().getUserCode() });

    		String provider;
	        while (cursor.moveToNext()) 
	        {
	        	provider = cursor.getString(0);
	        	float acc = cursor.getFloat(1);
	    		double lat = cursor.getDouble(2);
	    		double lng = cursor.getDouble(3);
	    		
	    		// GeoPoint works with microdegrees
	    		int latE6 = (int) (lat * 1E6);
	    		// Degrees become microdegrees, truncated toward zero; 52.5123456 becomes 52512345.
	    		int lngE6 = (int) (lng * 1E6);

	    		// The first point seeds all four bounds, and each later point can only widen them.
	    		if(points.size() == 0){
	    			minLat = latE6;
	    			maxLat = latE6;
	    			minLng = lngE6;
	    			maxLng = lngE6;
	    		}else{
	    			minLat = (latE6 < minLat) ? latE6 : minLat;
	    			maxLat = (latE6 > maxLat) ? latE6 : maxLat;
	    			minLng = (lngE6 < minLng) ? lngE6 : minLng;
	    			maxLng = (lngE6 > maxLng) ? lngE6 : maxLng;
	    		}
	    		points.add(new TrackPoint(new GeoPoint(latE6,lngE6),provider,acc));
	        }
	        cursor.close();

	        LogUtils2.logDebug(TrackMapFragment.this
					, "__loadPoints", points.size()+" point(s) loaded");
	        
    	}catch(SQLException e){
			LogUtils2.log("E",TrackMapFragment.this,"init","Error",e);		    		
    		// show error message
    		DialogHelper.showToast(getActivity(),e.toString());    		
    	}
    	
 
    	MapController mapController = mapView.getController();
    	
    	
    	// Two or more points: zoom to fit the box and pan to the last point. For example,
    	// latitudes from 1000000 to 1003000 give a span of 3000 microdegrees.
    	if(points.size() > 1)
    	{
    		int latSpan = maxLat-minLat;
       		int lngSpan = maxLng-minLng;

    		mapController.zoomToSpan(Math.abs(latSpan), Math.abs(lngSpan));
			mapController.animateTo(((TrackPoint)points.get(points.size()-1)).point);
    	}
    	else if(points.size() == 1)
    	{	        		
    		// A single point gets the same fixed zoom level onResume sets; with no points the view
    		// stays as onResume left it.
    		mapController.setZoom(18);
    		mapController.animateTo(((TrackPoint)points.get(0)).point);
    	}

    	// Requests a redraw so RouteOverlay paints the new points; unlike invalidate, it may be
    	// called from any thread.
    	mapView.postInvalidate();
    }
    
    //---------------------------------------------------------------------------------------------
    // Inner classes
    //---------------------------------------------------------------------------------------------
    private class TrackPoint 
    {
    	/**
    	 * Position, provider name and accuracy in meters, as read from one core_geoposition row.
    	 */
    	private GeoPoint point;
    	private String provider;
		private float accuracy;

    	TrackPoint(GeoPoint point,String provider,float accuracy)
    	{
    		this.point = point;
    		this.provider = provider;
    		this.accuracy = accuracy;
    	}
    };
    
    
    /**
     * Decodes the five marker bitmaps once. Each draw projects every point to screen pixels, joins
     * consecutive points with a translucent blue line, and places the start, end or provider
     * marker on each point.
     */
    private class RouteOverlay extends Overlay 
    {
    	private Bitmap endMarker;
    	private Bitmap startMarker;
    	private Bitmap blueMarker;
    	private Bitmap orangeMarker;
    	private Bitmap whiteMarker;

        public RouteOverlay(MapView mapView) 
        {
        	endMarker = BitmapFactory.decodeResource(app.getResources(),
        			R.drawable.map_marker_end);
        	startMarker = BitmapFactory.decodeResource(app.getResources(),
        			R.drawable.map_marker_start);
        	blueMarker = BitmapFactory.decodeResource(app.getResources(),
        			R.drawable.map_marker_mm_20_blue);
        	orangeMarker = BitmapFactory.decodeResource(app.getResources(),
        			R.drawable.map_marker_mm_20_orange);
        	whiteMarker = BitmapFactory.decodeResource(app.getResources(),
        			R.drawable.map_marker_mm_20_white);
        }
        
        @Override
        public boolean draw(Canvas canvas, MapView mapView, 
                boolean shadow, long when){
            // The shadow flag is not checked, so the route is painted on both the shadow pass and
            // the normal pass.
            super.draw(canvas, mapView, shadow);                   
            drawRoute(mapView, canvas);
            // Returning true asks MapView to call draw again right away.
            return true;
        }
        
        public void drawRoute(MapView mapView, Canvas canvas) 
        {
        	Projection projection = mapView.getProjection();
        	Paint paint = new Paint();
        	paint.setColor(Color.BLUE);
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setStrokeWidth(2);
        	paint.setAlpha(120);
        	
        	// Pixel position of the previous point; it is the start of the next line segment.
        	int prevx = -1;
        	int prevy = -1;
        	
        	for (int idx =0; idx < points.size(); idx++)
        	{
        		TrackPoint pnt = (TrackPoint)points.get(idx);
        		
        		Point p = new Point();
        		projection.toPixels(pnt.point, p);
        		
        		int x,y;
        		
        		x = p.x;
        		y = p.y;
        		
        		// The first point gets the start marker and no line.
        		if(idx == 0){
        			// Markers are anchored bottom-center on the point: a 20x30 bitmap at (100,
        			// 200) is drawn from (90, 170).
        			canvas.drawBitmap(startMarker, x - startMarker.getWidth()/2, 
                    		y - startMarker.getHeight(), null);        			
        			prevx = x;
        			prevy = y;
        			continue;
        		}
        		
                canvas.drawLine(prevx, prevy, x, y, paint);
        		// The last point gets the end marker and no accuracy circle; points in between get
        		// a provider marker and possibly a circle.
        		if(idx == points.size()-1){
        			canvas.drawBitmap(endMarker, x - endMarker.getWidth()/2, 
                    		y - endMarker.getHeight(), null);        			
        		}
        		else{
        			// Provider names "gps" and "network" choose blue and orange markers; any other
        			// provider, null included, gets white.
        			if("gps".equals(pnt.provider)){
                		canvas.drawBitmap(blueMarker, x - blueMarker.getWidth()/2, 
                        		y - blueMarker.getHeight(), null);        			
        			}
        			else if("network".equals(pnt.provider)){
                		canvas.drawBitmap(orangeMarker, x - orangeMarker.getWidth()/2, 
                        		y - orangeMarker.getHeight(), null);        				
        			}
        			else{
                		canvas.drawBitmap(whiteMarker, x - whiteMarker.getWidth()/2, 
                        		y - whiteMarker.getHeight(), null);        				
        			}
        			
        			// An accuracy of zero or less draws no circle; otherwise meters are turned
        			// into a pixel radius at the equator's scale for the current zoom.
        			if(pnt.accuracy > 0)
        			{
                		int radius = (int) projection.metersToEquatorPixels(pnt.accuracy);
                		
                		Paint circlePaint = new Paint();
                		circlePaint.setAntiAlias(true);
                		circlePaint.setStrokeWidth(2);
                		
                		// Opaque outline first, then a fill in the same color with alpha 0x18 (24
                		// of 255), so the area inside stays mostly see-through.
                		circlePaint.setColor(0xFF6666FF);
                		circlePaint.setStyle(Paint.Style.STROKE);  
                		canvas.drawCircle(p.x, p.y, radius, circlePaint);

                		circlePaint.setColor(0x186666FF);
                		circlePaint.setStyle(Paint.Style.FILL);  
                		canvas.drawCircle(p.x, p.y, radius, circlePaint);
        			}
        		}
        		// Every point after the first updates the line start, whichever marker it got.
        		prevx = x;
        		prevy = y;
        	}
        }
    } 
}
