/*
 * Shows a route from an origin to a destination on a MapView. onStart reads the destination and
 * takes the origin from fromLat/fromLng extras, a fromLocation extra, or the GPS service. With no
 * GPS fix yet it waits through LocationObserver and a GpsWaitTimer. loadRoute builds the
 * Directions URL and starts RouteLoadTask, which fetches through openUrl, parses and installs a
 * RouteOverlay. The menu opens a step list dialog or hands the trip to an installed navigation
 * app.
 */
package talverix.android.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.util.DialogHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class MapRouteActivity extends MapActivity
{
    mainApplication app;
    Observer locationObserver;
    private GpsTrackingService gpsService;
    MapView mapView;
    /**
     * Also read by GpsWaitTimer to open the channel map at the destination when no origin arrives.
     */
    double destLat = 0.0;
    double destLng = 0.0;
    /**
     * Set only in loadRoute and stay 0.0 until then, which also feeds the Google Maps link in the
     * menu.
     */
    private double startLat = 0.0;
    private double startLng = 0.0;
    ProgressDialog progressDialog;
    String routeUrl;
    Route route;
    /**
     * The origin. It is set from the intent extras, from the last GPS location, or by
     * LocationObserver, and loadRoute needs it to be non-null.
     */
    Location fromLocation = null;
    
    /**
     * RouteLoadTask is outside this class and cannot reach the private openUrl, so it calls
     * through this static bridge.
     */
    static InputStream openUrlFromActivity(MapRouteActivity activity,String url)
    {
        return activity.openUrl(url);
    }
    
    public static void startRoute(Activity src,Location from,Location to)    
    {
        Intent intent=new Intent(src,MapRouteActivity.class);        
        // Location is Parcelable, so both points travel as intent extras under the keys onStart
        // reads. This path never sets fromLat.
        intent.putExtra("fromLocation",from);
        intent.putExtra("toLocation",to);        
        src.startActivity(intent);
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app=(mainApplication)this.getApplicationContext();
        gpsService=app.getCoreService().getGpsService();        
        // The map view is built in code with the application's Maps key and becomes the whole
        // content view.
        mapView=new MapView(this,app.getMapsKey());
        setContentView(mapView);        
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Bundle extras=this.getIntent().getExtras();
        // Without extras neither destination nor origin is known, so nothing is loaded.
        if (extras!=null)
        {
            try
            {
                // A missing toLocation makes the next line throw, and the catch below reports it.
                Location toLocation=extras.getParcelable("toLocation");
                destLat=toLocation.getLatitude();
                destLng=toLocation.getLongitude();
                // The origin is chosen in order: the fromLat/fromLng doubles, then a fromLocation
                // parcel, then the GPS service.
                if (extras.containsKey("fromLat"))
                {
                    // RouteClickListener hands the origin over as two doubles.
                    fromLocation=new Location("gps");
                    fromLocation.setLatitude(extras.getDouble("fromLat"));
                    fromLocation.setLongitude(extras.getDouble("fromLng"));
                    loadRoute();
                }
                else if (extras.getParcelable("fromLocation")!=null)
                {
                    fromLocation=extras.getParcelable("fromLocation");
                    loadRoute();
                }
                else
                {
                    locationObserver=new LocationObserver(this);
                    // The observer is added before the last location is read, so a fix reported in
                    // between still reaches it.
                    gpsService.addObserver(locationObserver);
                    fromLocation=gpsService.getLastLocation();
                    if (fromLocation==null)
                    {
                        // Waits 10000 ms with 5000 ms ticks. The ticks do nothing, and at the end
                        // the timer opens the channel map only if fromLocation is still null.
                        new GpsWaitTimer(this, 10000,5000).start();
                    }
                    else
                    {
                        // A known last location makes the observer unneeded, so it is dropped
                        // before the route is requested.
                        gpsService.removeObserver(locationObserver);
                        loadRoute();
                    }
                }
            }
            catch (Exception e)
            {
                LogUtils2.showError(this,"Error starting map",e,true);
            }
        }               
    }    
    
    public void loadRoute()
    {
        startLat=fromLocation.getLatitude();
        startLng=fromLocation.getLongitude();
        routeUrl=DirectionsApi.buildUrl(app.getPolicy().getLang(),startLat,startLng,destLat,destLng);            
        LogUtils2.logDebug(this,"onCreate","processing KML from " + routeUrl);
        mapView.setBuiltInZoomControls(true);
        // Spans are in microdegrees. For example, a start latitude of 52.0 and a destination
        // latitude of 52.5 give a latitude span of 500000. Math.abs makes the span positive
        // whichever point lies further north or east.
        mapView.getController().zoomToSpan(Math.abs((int) ((startLat-destLat) * 1E6)), Math.abs((int) ((startLng-destLng) * 1E6)));            
        // The task shows a progress dialog, fetches and parses on a background thread, then draws
        // the overlay back on the UI thread.
        new RouteLoadTask(this).execute(new Void[0]);       
    }    
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        gpsService.removeObserver(locationObserver);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both items are icon-only. Ids 2 and 1 are the ones onOptionsItemSelected switches on.
        menu.add(0,2,0,null).setIcon(R.drawable.ic_maps_route_launch_navigator)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
        menu.add(0,1,0,null).setIcon(R.drawable.ic_maps_route_info)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);        
        return super.onCreateOptionsMenu(menu);        
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 1:
            // After the break this path returns false; only the navigation item returns true.
            showRouteInfo();
            break;
            case 2:        
            // Each Pair maps a package-name fragment to the URI given to the app it matches. The
            // first URI carries only the destination, the Google Maps link both start and
            // destination.
            List<Pair> apps=new ArrayList<Pair>();
            //TomTom
            apps.add(new Pair("com.obsatro",Uri.parse("google.navigation:0,0?ll="+Double.toString(destLat)+","+Double.toString(destLng))));
            //Google Maps
            Uri googleMapsUri=Uri.parse("http://maps.google.com/maps?saddr=" + 
            Double.toString(startLat)+","+Double.toString(startLng)+"&daddr="+Double.toString(destLat)+","+Double.toString(destLng));
            apps.add(new Pair("com.google.android.apps.maps",googleMapsUri));
            launchNavigationApps(apps);
            return true;
        }
        return false;
    }


    private void launchNavigationApps(List<Pair> apps)
    {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(android.content.Intent.ACTION_VIEW);
        share.setData(Uri.parse("google.navigation:0,0?"));
        // Only activities that resolve a google.navigation view intent are candidates, so an app
        // that handles just the http maps link is never offered.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo info : resInfo)
            {
                Intent targetedApp = new Intent(android.content.Intent.ACTION_VIEW);
                for (Pair app : apps)
                {
                    // Package and activity names are lowercased before the fragment search, so a
                    // match does not depend on the case of those names.
                    if ((info.activityInfo.packageName.toLowerCase().contains((CharSequence) app.first)) ||
                        (info.activityInfo.name.toLowerCase().contains((CharSequence) app.first)))
                    {
                            targetedApp.setPackage(info.activityInfo.packageName);
                            //always choose latter map app            
                            targetedApp.setData((Uri) app.second);                        
                            targetedShareIntents.add(targetedApp);
                    }
                }
            }
            if (targetedShareIntents.isEmpty())
                return;
            // The chooser takes the first matched intent as its target and the rest as initial
            // intents, so every match is listed. With no candidates or no match nothing opens.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            startActivity(chooserIntent); 
        }    
    }        
    
    /**
     * Returns null after logging on any failure. RouteLoadTask then clears the route and shows the
     * no-route toast.
     */
    private InputStream openUrl(String url)
    {
        InputStream in=null;
        try
        {
            URL urlObj=new URL(url);
            URLConnection o=urlObj.openConnection();
            in=o.getInputStream();            
        }
        catch (Exception ex)
        {
            LogUtils2.log("E",this,"getConnection","url="+url,ex);
        }
        return in;
    }  

    /**
     * Both MapActivity overrides report false.
     */
    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    @Override
    protected boolean isLocationDisplayed()
    {
        return false;
    }
    
    private void showRouteInfo()
    {
        // Before RouteLoadTask has set a route, the info item does nothing.
        if (route==null)
            return;
        // The dialog takes 75% of the display width and 85% of its height; a 1080x1920 display
        // gives 810x1632.
        int width=(int)(getWindowManager().getDefaultDisplay().getWidth() * 0.75f);
        int height=(int)(getWindowManager().getDefaultDisplay().getHeight() * 0.85f);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        ListView list=new ListView(this);
        list.setDivider(getResources().getDrawable(android.R.color.transparent));
        list.setAdapter(new StepAdapter(this,route));
        builder.setView(list);
        // The title is read as HTML, joining the summary and, when present, the note.
        builder.setTitle(Html.fromHtml(route.summary+" "+(route.note!=null ? route.note :"")));
        AlertDialog alert=builder.create();
        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        params.copyFrom(alert.getWindow().getAttributes());
        params.width=width;
        params.height=height;
        alert.show();
        // The size is copied from the dialog's own window attributes and applied once the dialog
        // is shown.
        alert.getWindow().setAttributes(params);    
    }
    
    /**
     * This class "overlays'' the map to display route information
     */
    class RouteOverlay extends Overlay
    {
        /**
         * Both markers are decoded once per overlay and reused on every draw.
         */
        private Bitmap destIcon=BitmapFactory.decodeResource(app.getResources(),R.drawable.map_route_to);
        private Bitmap startIcon=BitmapFactory.decodeResource(app.getResources(),R.drawable.map_route_from);
        private ArrayList points=new ArrayList();

        /**
         * Loads a new set of routing (overlay) points
         * 
         * @param route -->
         *            route object
         * @param mapView -->
         *            the map
         */
        public RouteOverlay(Route route,MapView mapView)
        {            
            // Points are built from every step except the last, scaled to microdegrees; a latitude
            // of 52.5 becomes 52500000. With one step or none the list stays empty and the toast
            // is shown.
            for (int i=0;i < route.getStepCount()-1;i++)            
                points.add(new GeoPoint((int) (route.getStep(i).latitude*1E6),(int) (route.getStep(i).longitude*1E6)));
            if (points.size()==0)
                DialogHelper.showToast(MapRouteActivity.this,R.string.map_no_route);
            else
            {
                int lat1=((GeoPoint) points.get(0)).getLatitudeE6();
                int lat2=((GeoPoint) points.get(points.size()-1)).getLatitudeE6();
                int lon1=((GeoPoint) points.get(0)).getLongitudeE6();
                int lon2=((GeoPoint) points.get(points.size()-1)).getLongitudeE6();
                // The map centres on the midpoint of the first and last points, not of all points.
                // Latitudes 52000000 and 52500000 give 52250000.
                int newLat=lat1+(lat2-lat1)/2;
                int newLon=lon1+(lon2-lon1)/2;
                GeoPoint newCenter=new GeoPoint(newLat,newLon);
                mapView.getController().animateTo(newCenter);            
            }            
        }

        @Override
        public boolean draw(Canvas canvas,MapView mapView,boolean shadow,long when)
        {
            super.draw(canvas,mapView,shadow);
            // The route is drawn again on every draw call, so it follows panning and zooming.
            drawRoute(mapView,canvas);
            return true;
        }

        /**
         * Draws the routing line and pennants for start and endpoints of route
         * on map
         */
        public void drawRoute(MapView mapView,Canvas canvas)
        {
            int x1=-1, y1=-1, x2=-1, y2=-1;
            Paint paint=new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            for (int i=0;i < points.size();i++)
            {
                Point point=new Point();
                // Points are projected to screen pixels afresh each time, because the projection
                // changes with the map.
                mapView.getProjection().toPixels((GeoPoint) points.get(i),point);
                x2=point.x;
                y2=point.y;
                // From the second point on, a segment joins the previous pixel to the current one,
                // so the -1 start values are never drawn.
                if (i > 0)                
                    canvas.drawLine(x1,y1,x2,y2,paint);                
                else
                    canvas.drawBitmap(startIcon,x2-(startIcon.getWidth()/2), y2 - startIcon.getHeight(),null);                
                if (i==points.size()-1)
                    canvas.drawBitmap(destIcon,x2-(destIcon.getWidth()/2), y2 - destIcon.getHeight(),null);            
                x1=x2;
                y1=y2;
            }
        }    
    }        
}
