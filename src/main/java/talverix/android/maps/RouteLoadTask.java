package talverix.android.maps;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import talverix.android.market.R;

import java.io.InputStream;
import java.util.List;

/**
 * Simple thread which will fetch the route from google,radnder the route (setting up path and markers),
 * remove the progress dialog.
 *
 */
@SuppressWarnings("rawtypes")
class RouteLoadTask extends AsyncTask
{
    /**
     * Raw AsyncTask. The result is always null; the route is handed over through activity.route.
     */
    final MapRouteActivity activity;
    
    RouteLoadTask(MapRouteActivity activity)
    {
        super();
        this.activity = activity;
    }
    /*
     * Runs on caller thread (ui thread)
     */
    @Override
    protected void onPreExecute()
    {
        activity.progressDialog=ProgressDialog.show(activity,"",activity.app.getString(R.string.map_calculating_rute));
    }

    /* 
     * Fetch the route from google (runs on background) 
     */
    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast holds because loadRoute passes a Void[] to execute().
        return fetchRoute((Void[])params);
    }

    @Override
    protected void onPostExecute(Object voids)
    {
        showRoute((Void) voids);
    }
    
    /**
     * Fetches the route from google
     */
    protected Void fetchRoute(Void... voids)
    {
        InputStream in=MapRouteActivity.openUrlFromActivity(activity,activity.routeUrl);
        // When the stream is null, activity.route is cleared. parseRoute itself
        // never returns null.
        if (in!=null)
            activity.route=DirectionsApi.parseRoute(in);
        else
            activity.route=null;
        return null;
    }
    
    /**
     * Renders the route on to the RouteOverlay
     *
     */
    protected void showRoute(Void unused)
    {
        // No route was fetched (no connection or no answer): nothing to draw.
        if (activity.route==null)
        {
            activity.progressDialog.dismiss();
            talverix.android.util.DialogHelper.showToast(activity,R.string.map_no_route);
            return;
        }
        activity.setTitle(activity.route.summary!=null ? activity.route.summary : "<no road> " + (activity.route.note!=null ? activity.route.note : ""));
        MapRouteActivity.RouteOverlay ro = activity.new RouteOverlay(activity.route,activity.mapView);
        List overlays = activity.mapView.getOverlays();
        // Clearing first makes a reload replace the old route instead of stacking it.
        overlays.clear();
        overlays.add(ro);
        activity.mapView.invalidate();
        // The progress dialog is dismissed only after the overlay is in place.
        activity.progressDialog.dismiss();
    }
}
