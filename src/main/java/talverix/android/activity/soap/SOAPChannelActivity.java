/*
 * Loads one portal channel's data over SOAP and hands it to the renderer chosen by the channel's
 * settings. start packs the channel description as JSON together with the database name. onCreate
 * parses them, fixes the coordinates and either loads or reuses a kept result. Loading runs
 * startProcess, then run on the background process, then onProcessFinished, then renderResult.
 * Most render paths launch another activity and finish this one, while a single value is shown
 * here as a zoomable image, an external viewer or a map. A static stack, shared by all instances,
 * holds pushed results until an instance stops, and the menu offers an xls export once a response
 * exists.
 */
package talverix.android.activity.soap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.renders.RenderChannelBubblesActivity;
import talverix.android.activity.renders.RenderChannelCatalistActivity;
import talverix.android.activity.renders.RenderChannelChartActivity;
import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.activity.renders.RenderChannelPieViewActivity;
import talverix.android.activity.renders.RenderChannelTreeMapActivity;
import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.font.BitmapUtils;
import talverix.android.font.StringUtils;
import talverix.android.geometry.GeometricRows;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ResultTree;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.model.GsonFactory;
import talverix.android.model.UserBox;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.util.DialogHelper;
import talverix.android.util.MimeUtils;
import talverix.android.zoom.TouchController;
import talverix.android.zoom.ZoomController;
import talverix.android.zoom.ZoomImageView;

import java.sql.SQLException;
import java.util.HashMap;

public class SOAPChannelActivity extends BaseActivity
{
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity.
     */
    public static void start(mainApplication app, String chinfo, String database)
    {
        Intent intent = new Intent(app, SOAPChannelActivity.class);
        intent.putExtra("chinfo", chinfo);
        intent.putExtra("database", database);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Static, so it is shared by every instance of this activity. It holds ExtendedResultSet
     * objects under a raw type and is cast on peek.
     */
    private static java.util.Stack activityStack = new java.util.Stack();
    private talverix.android.mainApplication     app;
    private String database;
    private SoapServerClient soapClient;
    private String renderType;
    private String chartType;
    private String channelName;
    private int channelId;
    /**
     * Passed unchanged to both the channel request and the export; this class never assigns it, so
     * it keeps the default false.
     */
    private boolean fullDetail;
    private boolean locationEnabled;
    private double latitude;
    private double longitude;
    private SqlResponseParser response;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.app = (mainApplication)this.getApplicationContext();
        String infoStr = this.getIntent().getStringExtra("chinfo");
        // The channel description travels as JSON in the "chinfo" extra, as start writes it.
        UserBox box = GsonFactory.getGson().fromJson(infoStr, UserBox.class);
        this.database = this.getIntent().getExtras().getString("database");
        this.renderType = box.getChannelHead();
        // A null chartType means no chart type, and renderResult's "list" branch then picks
        // between the single-value display and the table.
        this.chartType = StringUtils.nullIfBlank(box.getChannelUrl());
        this.channelName = box.getDisplayName();
        this.channelId = box.getBoxId();
        this.locationEnabled = box.getChannel().hasGps();
        // With GPS on but no last fix, 0,0 is used and still sent as GPS_LAT/GPS_LONG; the toast
        // shows the coordinates and, where known, the accuracy, else "n/a".
        if (this.locationEnabled)
        {
	        Location location = this.app.getLastLocation();
			if (location == null) 
			{
				this.latitude = 0;
				this.longitude = 0;
				DialogHelper.showToast(this, "(" + this.latitude + ", " + this.longitude + ")");
			}
			else
			{
				this.latitude = location.getLatitude();
				this.longitude = location.getLongitude();
				DialogHelper.showToast(this, "(" + this.latitude + ", " +  this.longitude + ") ~ " + ( location.hasAccuracy() ? location.getAccuracy() : "n/a" ));
			}
        }
        else
        {
        	this.latitude = 0;
        	this.longitude = 0;
        }
        this.setTitle(this.channelName);
        // An empty stack means no result is kept, so the channel is loaded. In basic mode a
        // missing database argument is taken as a restart without extras, and the activity closes.
        if (SOAPChannelActivity.activityStack.empty()) 
        {
            if (!box.isBasicMode() || this.database != null) {
                this.loadChannel();
            } else {
                LogUtils2.logDebug(this, "onCreate", "database arg is null, Activity reloaded after crash ?");
                finish();
            }
        } 
        else
        {
            // Otherwise the newest kept result is shown again without a new request.
            this.restoreTopResult();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Each stop pops one entry if there is one, releasing the result pushed by renderResult.
        if (!SOAPChannelActivity.activityStack.empty()) {
            SOAPChannelActivity.activityStack.pop();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // References are dropped only once no kept result remains.
        if (SOAPChannelActivity.activityStack.empty()) {
            LogUtils2.logDebug(this, "onDestroy", "finalize activity: " + this.channelName);
            this.response = null;
            this.soapClient = null;
            this.app = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The export entry exists only after a response arrived; onProcessFinished calls
        // invalidateOptionsMenu so this runs again after loading.
        if (this.response != null) {
            menu.add(0, 100, 0, "Export to xls");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Export to xls: the request runs on a background task, and the viewer or the error is
            // shown back on the UI thread, unless the activity is finishing by then. It runs outside
            // the channel's process, so its client has no progress listener (that one stays
            // cancelled once its dialog closed).
            case 100:
                new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        try {
                            return new SoapServerClient(app).getPortalChannelAsBytes(app.getPolicy().getDesktopIndex(), channelId, database, "xls", fullDetail);
                        }
                        catch (Exception ex) {
                            // The exception is returned instead of thrown so that onPostExecute,
                            // on the UI thread, can rethrow it and show it.
                            return ex;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            if (result instanceof Exception) {
                                throw (Exception) result;
                            }
                            app.runViewerOfData(SOAPChannelActivity.this, "application/vnd.ms-excel", (byte[]) result, false);
                        }
                        catch (Exception ex) {
                            LogUtils2.showError(SOAPChannelActivity.this, "SOAPChannelActivity", ex, false);
                        }
                    }
                }.execute();
                break;
        }
        // Returns false even after starting the export.
        return false;
    }

    private void loadChannel()
    {
        this.getListener().updateMessage(this.app.getConnectionInfo(), this.channelName);
        this.startProcess();
    }

    @Override
    public void run()
    {
        try
        {
        	this.soapClient = new SoapServerClient(this.app, this.getListener());
            if (this.locationEnabled)
            {
	        	// Coordinates go as strings via String.valueOf; 40.5 becomes "40.5".
	        	HashMap<String, String> argsMap = new HashMap<String, String>();
	        	argsMap.put("GPS_LAT", String.valueOf(this.latitude));
	        	argsMap.put("GPS_LONG", String.valueOf(this.longitude));
	            this.response = this.soapClient.getPortalChannel(this.app.getPolicy().getDesktopIndex(), this.channelId, this.database, this.fullDetail, argsMap);
            }
            else
            	this.response = this.soapClient.getPortalChannel(this.app.getPolicy().getDesktopIndex(), this.channelId, this.database, this.fullDetail);
            if (this.response.hasFault()) {
                // A SOAP fault becomes the error, so onProcessFinished shows it instead of
                // rendering.
                this.setError(this.response.getFault());
            }
        }
        catch (Exception e) {
            this.setError(e);
        }
        finally {
            // Called on success, fault and exception alike, so onProcessFinished is always
            // reached.
            this.endProcess();
        }
    }

    @Override
    public void onProcessFinished()
    {
        if (this.getError() != null) {
            LogUtils2.showError(this, "SOAPChannelActivity", this.getError(), true);
        }
        else {
            this.invalidateOptionsMenu();
            this.renderResult();
        }
    }

    /**
     * Chooses the display by renderType first, then by chartType, comparing both without regard to
     * case. finish is set only when another activity now shows the data. A null result does
     * nothing.
     */
    private void renderResult()
    {
        try
        {
            boolean finish = false;
            final ExtendedResultSet result = this.response.getResult();
            if (result != null)
            {
                // kept until this activity stops, so an instance created meanwhile shows it again
                SOAPChannelActivity.activityStack.push(result);
                if (this.renderType.equalsIgnoreCase("list"))
                {
                    if (this.chartType == null) {
                        if (result.isSingleValue()) {
                            this.display1x1(result);
                        }
                        else {
                            RenderResultSetActivityOfResultSet.launch(this, result, this.channelName);
                            finish = true;
                        }
                    }
                    else if (this.chartType.equalsIgnoreCase("cartesian") || this.chartType.equalsIgnoreCase("radar") || this.chartType.equalsIgnoreCase("heatmap_ch"))
                    {
                        // "cartesian", "radar" and "heatmap_ch" go to the chart activity. "map"
                        // and "heatmap" go to renderMap, which passes chartType on to the map
                        // activity.
                        RenderChannelChartActivity.start(this, this.channelName, result);
                        finish = true;
                    }
                    else if (this.chartType.equalsIgnoreCase("map") || this.chartType.equalsIgnoreCase("heatmap"))
                    {
                        this.renderMap(result);
                        // Set even when renderMap only shows the missing-maps toast, so this
                        // activity closes in that case too.
                        finish = true;
                    }
                    else if (this.chartType.equalsIgnoreCase("treemap"))
                    {
                        // The tree is built here before the status message changes to rendering;
                        // the "catalist" branch calls query with true instead of false.
                        final ResultTree tree = result.query(this, false);
                        this.getListener().showStatus(this.getString(R.string.message_wait), this.getString(R.string.message_rendering));
                        RenderChannelTreeMapActivity.launch(this, this.channelName, tree);
                        finish = true;
                    }
                    else if (this.chartType.equalsIgnoreCase("pieview"))
                    {
                    	RenderChannelPieViewActivity.start(this, this.channelName, result);
                    	finish = true;
                    }
                    else if (this.chartType.equalsIgnoreCase("trends"))
                    {
                        // The result is transposed to a time series over all its rows before being
                        // shown as a table.
                        RenderResultSetActivityOfResultSet.launch(this, result.transposeToTimeSeries(result.getRowCount()), this.channelName);
                        finish = true;
                    }
                    else if (this.chartType.equalsIgnoreCase("bubbles"))
                    {
                    	RenderChannelBubblesActivity.start(this, this.channelName, result);
                    	finish = true;
                    }
                    else
                    {
                        // Any other chart type falls back to the table viewer.
                        RenderResultSetActivityOfResultSet.launch(this, result, this.channelName);
                        finish = true;
                    }
                }
                else if (this.renderType.equalsIgnoreCase("catalist"))
                {
                    this.getListener().showStatus(this.getString(R.string.message_wait), this.getString(R.string.message_grouping));
                    final ResultTree tree = result.query(this, true);
                    this.getListener().showStatus(this.getString(R.string.message_wait), this.getString(R.string.message_rendering));
                    RenderChannelCatalistActivity.start(this, this.channelName, tree);
                    finish = true;
                }
                else if (result.isSingleValue())
                {
                    this.display1x1(result);
                }
                else
                {
                    RenderResultSetActivityOfResultSet.launch(this, result, this.channelName);
                    finish = true;
                }
                // display1x1 keeps this activity on screen, so it is not finished on that path.
                if (finish) {
                    this.finish();
                }
            }
        }
        catch (Exception ex) {
            LogUtils2.showError(this, "SOAPChannelActivity", ex, true);
        }
    }

    private void restoreTopResult()
    {
        // peek leaves the entry in place; onStop pops it.
        RenderResultSetActivityOfResultSet.launch(this, (ExtendedResultSet)SOAPChannelActivity.activityStack.peek(), this.channelName);
        this.finish();
    }

    /**
     * Works on the first column only. Zero rows give a toast, a native column type goes to the
     * map, and a binary value is shown by its MIME type. Anything else throws
     * IllegalStateException, which renderResult catches and shows.
     */
    private void display1x1(final ExtendedResultSet resultSet) throws SQLException
    {
        LogUtils2.logDebug(this, "__display1x1BinaryOrGeometric", "rendering 1x1 on ResultSet with " + resultSet.getRowCount() + " row(s)");
        final ColumnMetadata metaInfo = resultSet.getMetaInfo();
        if (resultSet.getRowCount() == 0)
        {
            DialogHelper.showToast(this, R.string.no_binary_row);
        }
        else if (metaInfo.hasNativeType(1))
        {
            this.renderMap(resultSet);
        }
        else
        {
            if (!metaInfo.isBinaryType(1)) {
                throw new IllegalStateException("Unable to render 1x1 non binary or geometric");
            }
            // Both absolute and getBytes are 1-based, so this reads the first column of the first
            // row.
            resultSet.absolute(1);
            byte[] content = resultSet.getBytes(1);
            final String mimeType = MimeUtils.getContentType(content);
            LogUtils2.logDebug(this, "__display1x1BinaryOrGeometric", "rendering 1x1 blob of type " + mimeType);
            // Image types open in a zoomable view here; other types are handed to the app's viewer
            // for that MIME type.
            if (mimeType.startsWith("image/"))
            {
                final Bitmap bmp = BitmapUtils.decodeByteArray(content);
                final ZoomImageView view = new ZoomImageView(this);
                final ZoomController controller = new ZoomController();
                final TouchController toucher = new TouchController();
                // The touch handler drives the controller and the view observes the controller's
                // zoom state. The aspect quotient must be set before configureZoom notifies the
                // view.
                toucher.setController(controller);
                view.setZoomState(controller.getZoomState());
                view.setImage(bmp);
                view.setOnTouchListener(toucher);
                controller.setAspectQuotient(view.getAspectQuotient());
                this.configureZoom(controller);
                this.setContentView(view);
            }
            else
            {
                this.app.runViewerOfData(this, mimeType, content, false);
            }
        }
    }

    private void renderMap(final ExtendedResultSet result) throws SQLException
    {
        // Without the maps library only a toast is shown and no map activity starts.
        if (this.app.getSettings().isMapsLibraryPresent())
        {
            this.getListener().showStatus(this.getString(R.string.message_wait), this.getString(R.string.map_processing_geom));
            final GeometricRows geoms = new GeometricRows(this, result);
            this.getListener().showStatus(this.getString(R.string.message_wait), this.getString(R.string.message_rendering));
            LogUtils2.logDebug(this, "__display", "starting map at " + this.latitude + "," + this.longitude + " with " + geoms.size() + " geometries");
            RenderChannelMapActivity.launch(this, this.channelName, this.latitude, this.longitude, this.chartType, geoms);
        }
        else
        {
            DialogHelper.showNoMapsToast(this);
        }
    }

    private void configureZoom(final ZoomController controller)
    {
        // Sets x and y to 0.5 and zoom to 1.0, then notifies the observers so the view, which
        // holds this state, redraws with it.
        controller.getZoomState().setX(0.5f);
        controller.getZoomState().setY(0.5f);
        controller.getZoomState().setZoom(1.0f);
        controller.getZoomState().notifyObservers();
    }
}
