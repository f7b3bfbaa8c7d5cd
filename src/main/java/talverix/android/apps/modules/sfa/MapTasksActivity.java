/*
 * Shows the tasks passed in the "tasks" extra as numbered, time-stamped markers on a Google map,
 * draws a driving route through their locations and offers a per-leg and total route summary.
 * onCreate wraps each parcel in a CalendarEventItem, indexes the tasks by customer and builds
 * TaskOverlay, which creates the markers and also fills routePoints with the located tasks in list
 * order. RouteFetchTask then sends those points to the Directions service on a background thread,
 * decodes the returned polyline and fills routeInfo with leg durations and distances. Back on the
 * UI thread it adds a RouteOverlay beneath the markers and refreshes the menu so the statistics
 * item appears. Tapping a marker opens a dialog for every task of that customer; on wide landscape
 * screens a task list beside the map centers the map on the clicked task.
 */
package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.CalendarEventView;
import talverix.android.apps.util.ParcelableHashMap;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.LocaleDecimalFormat;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class displays the tasks in a map. 
 * The activity receives a list of tasks containing location info
 * for each task. 
 */
public class MapTasksActivity extends MapActivity
{

	private MapView 					mapView;
	private TaskOverlay 				taskOverlay;
	private MyLocationOverlay 			locationOverlay;
	private Canvas 						canvas;
	private ArrayList 					taskList;
	/**
	 * Maps each "assign_customer" code to an ArrayList of Integer positions in taskList, so one
	 * marker tap can list every task of that customer.
	 */
	private HashMap 					taskIndicesByCustomer;	 //indices are into the tasksList item by item	
	private SimpleDateFormat 			timeFormat;
	private List 						overlays;
	/**
	 * Locations of the tasks that have coordinates, in task order; TaskOverlay's constructor fills
	 * it and RouteFetchTask reads it to build the directions request.
	 */
	private ArrayList 					routePoints;
	private SystemInfo 					deviceUtils;
	private LocaleDecimalFormat 		distanceFormat;
	/**
	 * Stays null until a route fetch has parsed its legs; onPrepareOptionsMenu shows the
	 * statistics item only once it is set.
	 */
	private RouteInfo 					routeInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The whole setup sits in one try block, so any missing extra or unparsable task field
		// shows an error dialog instead of a map.
		ParcelableHashMap task;
		CalendarEventItem event;
		try
		{
			this.taskList=new ArrayList();
			this.deviceUtils=new SystemInfo(this);
			Bundle extras=getIntent().getExtras();		
			ArrayList t= extras.getParcelableArrayList("tasks");
			Iterator i=t.iterator();
			while(i.hasNext())
			{
				task=(ParcelableHashMap)i.next();
				event=new CalendarEventItem(task);
				taskList.add(event);
			}			
			// routePoints, timeFormat and canvas must exist before TaskOverlay is built, because
			// its constructor appends to routePoints and draws markers with the other two.
			this.routePoints=new ArrayList(taskList.size()); 
			this.taskIndicesByCustomer=new HashMap();
			groupTasksByCustomer();
			this.canvas=new Canvas();
			this.timeFormat=new SimpleDateFormat("HH:mm");
			this.distanceFormat=new LocaleDecimalFormat();
			this.mapView= new MapView(this,getMapsString());
			this.overlays=mapView.getOverlays();
			this.mapView.setEnabled(true);
			this.mapView.setClickable(true);
			this.mapView.setBuiltInZoomControls(true);
			setTitle(extras.getString("title")+" tasks");	
			// Only a display at least 600 wide that is also in landscape gets the split layout;
			// anything else shows the map alone.
			if(SystemInfo.isDisplayWidthLessThan(getWindowManager(),600)||!SystemInfo.isLandscape(getWindowManager()))
				setContentView(this.mapView);
			else //in tablets add the tasks listview to the layout along with the mapview
			{
				LinearLayout l=new LinearLayout(this);
				ListView taskListView=new ListView(this);
				TaskAdapter adapter=new TaskAdapter(taskList,this);
				taskListView.setAdapter(adapter);
				// Zero width with weights 0.6 and 0.4 splits the horizontal space 60/40 between
				// map and list.
				LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,0.6F);
				LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,0.4F);
				l.addView(this.mapView,lp1);
				l.addView(taskListView, lp2);
				setContentView(l);
			}
			this.taskOverlay=new TaskOverlay(this.taskList);
			overlays.add(taskOverlay);
			this.locationOverlay=new MyLocationOverlay(this,mapView);
			overlays.add(this.locationOverlay);
			this.locationOverlay.enableCompass();
			this.locationOverlay.enableMyLocation();
			MapController mapController=mapView.getController();
			// The spans come from the items added and populated by TaskOverlay, so the zoom fits
			// every located task.
			mapController.zoomToSpan(taskOverlay.getLatSpanE6(),taskOverlay.getLonSpanE6());		
			GeoPoint center=taskOverlay.getCenter();
			if(center!=null)
				mapController.animateTo(center);
			// Started last so the request is built from the fully filled routePoints; the empty
			// argument array is ignored by buildRequestUrl.
			RouteFetchTask task1=new RouteFetchTask();
			task1.execute(new GeoPoint[] {});
		}catch(Exception e)
		{
			LogUtils.showErrorDialog(this,"onCreate",e,false);
 		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The overlay can be null if onCreate failed before creating it, so the check keeps resume
		// from throwing.
		if(this.locationOverlay!=null)
		{
			this.locationOverlay.enableCompass();
			this.locationOverlay.enableMyLocation();
		}
	}

	@Override
	protected void onPause()
	{
		// Turning off the compass and location updates while paused stops sensor and location use
		// when the map is hidden.
		if(this.locationOverlay!=null)
		{
			this.locationOverlay.disableCompass();
			this.locationOverlay.disableMyLocation();
		}
		super.onPause();
	}

	/**
	 * xstr is the latitude and ystr the longitude, as TaskAdapter passes them; each is scaled to
	 * microdegrees, e.g. "40.4168" becomes 40416800.
	 */
	final void centerMap(String xstr,String ystr)
	{
		MapController mapController=mapView.getController();
		double x=Double.parseDouble(xstr);
		double y=Double.parseDouble(ystr);
		int microdegreesX=(int)(y *1E6);
		int microdegreesY=(int)(x *1E6);
		GeoPoint gp=new GeoPoint(microdegreesY,microdegreesX);
		if(gp!=null)
			mapController.animateTo(gp);
	}
	
	/**
	 * Positions are taken from taskList order, so they stay valid only while that list is not
	 * reordered; duplicate customer codes simply share one list.
	 */
	public void groupTasksByCustomer()
	{
		ArrayList index;
		for(int i=0;i<taskList.size();i++)
		{
			CalendarEventItem event=(CalendarEventItem)taskList.get(i);
			String customerCode=event.getString("assign_customer");
			index=(ArrayList)taskIndicesByCustomer.get(customerCode);
			if(index==null) 
			{
				index=new ArrayList();
				taskIndicesByCustomer.put(customerCode,index);
			}
			index.add(i);
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		// The statistics item (id 1) appears only after a route fetch has set routeInfo;
		// showResult calls invalidateOptionsMenu to rerun this check.
		if(this.routeInfo!=null)
			menu.add(Menu.NONE,1,Menu.NONE,DICConfig.getLabel("menu_taskmaps_stats")).setIcon(R.drawable.ic_menu_task_map_statistics).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch(item.getItemId())
			{
				case 1:
					showRouteSummary();
					break;
			}
		}catch(Exception e)
		{
			LogUtils.showErrorDialog(this,"handling option "+item.getItemId(),e,false);
		}
		return false;
	}
	
	/**
	 * MapActivity requires this method; it reports that no route directions are being displayed.
	 */
	protected boolean isRouteDisplayed(){return false;}

	/**
	 * Draws the decoded route as one blue polyline connecting the points in order.
	 */
	class RouteOverlay extends Overlay
	{
		private Paint paint;
		private Path path;
		private Point point;
		ArrayList points;
	
		public RouteOverlay(ArrayList points)
		{
			this.points=points;
			this.paint=new Paint();
			this.path=new Path();
			this.point=new Point();
			paint.setDither(true);
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(3.0f);
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow)
		{
			// Points are reprojected on every draw because their pixel positions change whenever
			// the map pans or zooms.
			path.reset();
			Projection projection=MapTasksActivity.this.mapView.getProjection();
			for(int i=0;i<points.size();i++)
			{
				projection.toPixels((GeoPoint)points.get(i),point);
				if(i==0)
					path.moveTo(point.x,point.y);
				else
					path.lineTo(point.x,point.y);
			}
			canvas.drawPath(path,paint);
		}
	}

	/**
	 * One leg of the fetched route: duration in seconds, distance in meters, and from/to labels
	 * that are 1-based marker numbers.
	 */
	class RouteLeg
	{
		private int duration;
		private int distance;
		private String from;
		private String to;
		
		public RouteLeg(int duration,int distance,String from,String to)
		{
			this.duration=duration;
			this.distance=distance;
			this.from=from;
			this.to=to;
		}
		
		public int getDuration(){return this.duration;}
		public int getDistance(){return this.distance;}
		public String getFrom(){return this.from;}
		public String getTo(){return this.to;}
		
	}
	
	/**
	 * Holds the legs in the order the Directions response lists them; showRouteSummary sums them
	 * for the totals.
	 */
	class RouteInfo
	{
		private ArrayList legs=new ArrayList();
		
		public RouteInfo(){}
		
		/**
		 * Prints each leg's distance and duration to standard error.
		 */
		public void dumpLegs()
		{
			Iterator i=this.legs.iterator();
			while(i.hasNext())
			{
				RouteLeg rl=(RouteLeg)i.next();
				System.err.println(" dist= "+rl.getDistance()+"   time="+rl.getDuration());
			}
		}
		public	void addLeg(RouteLeg leg)
		{
			legs.add(leg);
		}
		
		public ArrayList getLegs()
		{
			return legs;
		}
	}
	
	
	/**
	 * A marker item carrying its task data and its own prebuilt marker drawable, since the overlay
	 * has no default marker.
	 */
	class TaskItem extends OverlayItem
	{
		private ParcelableHashMap task; // task data
		private Drawable marker=null;
		
		public TaskItem(GeoPoint p,ParcelableHashMap task,Drawable marker)
		{
			super(p,null,null);//title, snnipet are used for display in balloons usinng default class but we override onTap anyway
			this.task=task;
			this.marker=marker;
		}
		
		public ParcelableHashMap getTask(){return this.task;}
		/**
		 * Applies the pressed/focused state bits to the shared drawable before handing it to the
		 * overlay for drawing.
		 */
		public Drawable getMarker(int stateBitset)
		{
			setState(marker,stateBitset);
			return marker;
		}
		
	}
		
	/**
	 * Builds one numbered marker per task that has both coordinates and serves them to the map;
	 * taps open the customer's task dialog.
	 */
	public class TaskOverlay extends ItemizedOverlay
	{
		private ArrayList items = new ArrayList();
		private GeoPoint center = null;
		
		public TaskOverlay(ArrayList tasks)
		{
			// Passing null means no default marker, so every item must supply its own through
			// TaskItem.getMarker.
			super(null);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(12.0f);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			GeoPoint gp;
			// Counts only located tasks, so marker numbers, routePoints order and the onTap index
			// all stay in step; e.g. if the second of three tasks has no location, the third task
			// becomes marker 2.
			int itemNumber=1;
			String latitude,longitude,date;
			long timestamp;
			int lati,longi;
			int state;
			Drawable marker;
			Iterator i=tasks.iterator();
			while(i.hasNext())
			{
				ParcelableHashMap task=(ParcelableHashMap)i.next();;
				longitude = task.getString("gps_lon");
				latitude = task.getString("gps_lat");
				// Tasks without both coordinates get no marker and no route point; they are only
				// logged.
				if(longitude != null && latitude != null)
				{
					longi=(int) (Double.parseDouble(longitude)*1e6);
					lati=(int) (Double.parseDouble(latitude)*1e6);
					gp= new GeoPoint(lati, longi);
					routePoints.add(gp);
					// "assign_date" is read as epoch milliseconds and shown as HH:mm on the
					// marker.
					timestamp = Long.parseLong(task.getString("assign_date"));
					date = timeFormat.format(new Date(timestamp));
					state = ((CalendarEventItem)task).getStatusCode();
					marker=createMarker(paint,state,itemNumber,date);
					addItem(new TaskItem(gp,task, marker));
					itemNumber++;
					// The first located task becomes the point the map animates to in onCreate.
					if(center == null)
						center = new GeoPoint(lati,longi);
				}
				else LogUtils.warn(this,"TasksOverlay", "Event item has null location " + task);
			}
			// Must run after all items are added; it reads size() and createItem() to build the
			// overlay's internal item list.
			populate();
		}
		public GeoPoint getCenter() {return center;}

		@Override
		protected OverlayItem createItem(int i) {return (OverlayItem) items.get(i);}
		@Override
		public int size() {return items.size();}

		/**
		 * taskNum is the index into items, so taskNum + 1 in the title equals the number drawn on
		 * the tapped marker.
		 */
		@Override
		protected boolean onTap(int taskNum)
		{
			ParcelableHashMap task=((TaskItem)items.get(taskNum)).getTask();
			String customerCode=task.getString("assign_customer");
			String customerName=task.getString("customer_name");
			String customerA=task.getString("customer_direcc");
			String customerZ=task.getString("customer_codpos");
			String customerT=task.getString("customer_poblac");
			float ts = new TextView(MapTasksActivity.this).getTextSize();
			LinearLayout layout=new LinearLayout(MapTasksActivity.this);
			layout.setGravity(Gravity.LEFT);
			layout.setOrientation(LinearLayout.VERTICAL);
			// All tasks sharing this customer code are listed, not just the tapped one.
			ArrayList taskIndices=(ArrayList)taskIndicesByCustomer.get(customerCode);
			TextView v;
			for(int i=0;i<taskIndices.size();i++)
			{
				ParcelableHashMap t=(ParcelableHashMap)taskList.get((Integer)taskIndices.get(i));
				TaskRowView row=new TaskRowView(MapTasksActivity.this,t);
				layout.addView(row,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			v=new TextView(MapTasksActivity.this);
			TextView customerInfo1=new TextView(MapTasksActivity.this);
			TextView customerInfo2=new TextView(MapTasksActivity.this);
			// Address lines use 1.25 times the default TextView size, measured from a throwaway
			// TextView.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts*1.25f);
			customerInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts*1.25f);
			customerInfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts*1.25f);
			v.setText(customerA);
			customerInfo1.setText(customerZ + "  "+ customerT);
			v.setPadding(2, 2, 2, 2);
			customerInfo1.setPadding(2, 2, 2, 2);
			customerInfo2.setPadding(2, 2, 2, 2);
			layout.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(customerInfo1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(customerInfo2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setPadding(5,5,5,5);
			ScrollView scrollView = new ScrollView(MapTasksActivity.this);
			scrollView.addView(layout);
			
			new AlertDialog.Builder(MapTasksActivity.this)
				.setCancelable(true)
				.setIcon(R.drawable.map_task_info)
				.setTitle((taskNum + 1) + "   " + customerName)
				.setView(scrollView)
				.setPositiveButton(DICConfig.getLabel("map_task_start_task"),new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
							try
							{
								// Opens the survey screen with the tapped task's data as the
								// "task" extra.
								startActivity(new Intent(MapTasksActivity.this,SurveyActivity.class).putExtra("task",task));
							}catch(Exception e)
							{
								LogUtils.showErrorDialog(MapTasksActivity.this,"onPositive",e,false);
							}
					}
				})
				.setNegativeButton(DICConfig.getLabel("action_cancel"),new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
					}
				 })
				.setNeutralButton(DICConfig.getLabel("map_task_start_navigation"),new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						try
						{
							String latitude=task.getString("gps_lat");
							String longitude=task.getString("gps_lon");
							// Hands the task's latitude,longitude to the navigation app through a
							// google.navigation intent.
							MapTasksActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q="+latitude+","+longitude)));
						}catch(Exception e)
						{
							LogUtils.showErrorDialog(MapTasksActivity.this,"onNeutral",e,false);
						}
					}
				}).show();
			return true;
		}
	
		/**
		 * Adds to the list served by size()/createItem(); the map only sees new items after
		 * populate().
		 */
		public void addItem(TaskItem item) {items.add(item);}
	
		/**
		 * Copies the status-specific marker bitmap and writes the HH:mm time and marker number,
		 * centered, onto the copy.
		 */
		private Drawable createMarker(Paint paint,int state,int itemNumber,String time)
		{
			int markerId=CalendarEventItem.getTaskMarkerRes(state);
			Drawable marker=null;
			Bitmap tmp=BitmapFactory.decodeResource(getResources(),markerId);
			Bitmap markerBitmap=Bitmap.createBitmap(tmp.getWidth(),tmp.getHeight(),Bitmap.Config.ARGB_4444);
			// The single canvas field is retargeted to each new bitmap, so markers are drawn one
			// at a time on the UI thread.
			canvas.setBitmap(markerBitmap);
			canvas.drawBitmap(tmp,0,0,null);
			// Time is drawn at y=23 and the number at y=55, both fixed pixel baselines.
			canvas.drawText(time,tmp.getWidth() / 2 - 1,23,paint);
			canvas.drawText(""+itemNumber,tmp.getWidth() / 2 - 1,55,paint);
			marker=new BitmapDrawable(markerBitmap);
			marker.setBounds(0,0,marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
			// Anchors the drawable so its bottom center sits on the task's location.
			boundCenterBottom(marker);
			return marker;
		}
	}

	/**
	 * This class fetches the route through the task locations from the Google Directions API.
	 */
	public class RouteFetchTask extends AsyncTask <GeoPoint,Void,Integer>
	{
		private final String				baseUrl = "http://maps.googleapis.com/maps/api/directions/xml";
		/**
		 * Set by fetchRoute on failure and checked in showResult, which runs on the UI thread.
		 */
		private Exception 					error=null;
		/**
		 * Holds the decoded route geometry; it is separate from the activity's routePoints, which
		 * hold the task locations used for the request.
		 */
		private ArrayList 					routePoints=new ArrayList();
		@Override
		protected Integer doInBackground(GeoPoint... params){return fetchRoute(params);}
	
		@Override
		protected void onPostExecute(Integer points){showResult(points);}
	
		/**
		 * The first task becomes the origin, the last the destination, and all between are joined
		 * with "|" into waypoints; e.g. points A, B, C, D give origin=A, destination=D,
		 * waypoints=B|C.
		 */
		private String buildRequestUrl()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("units", "metric"));
			params.add(new BasicNameValuePair("sensor", "true"));
			float latitude,longitude;
			String coordinate;
			boolean first=true;
			StringBuilder waypointsUrl=new StringBuilder();
			// the request is built from the task locations, not from the decoded route
			for(int i=0;i<MapTasksActivity.this.routePoints.size();i++)
			{
				if(i==0) 
				{
					latitude=((GeoPoint)MapTasksActivity.this.routePoints.get(i)).getLatitudeE6()/1E6F;
					longitude=((GeoPoint) MapTasksActivity.this.routePoints.get(i)).getLongitudeE6()/1E6F;
					coordinate=""+latitude+","+longitude;
					params.add(new BasicNameValuePair("origin", coordinate));
				}else if(i==(MapTasksActivity.this.routePoints.size()-1))
				{
					latitude=((GeoPoint)MapTasksActivity.this.routePoints.get(i)).getLatitudeE6()/1E6F;
					longitude=((GeoPoint)MapTasksActivity.this.routePoints.get(i)).getLongitudeE6()/1E6F;
					coordinate=""+latitude+","+longitude;
					params.add(new BasicNameValuePair("destination", coordinate));
				}else 
				{
					if(first)
						first=false;
					else
						waypointsUrl.append("|");
					waypointsUrl.append(((GeoPoint)MapTasksActivity.this.routePoints.get(i)).getLatitudeE6()/1E6F);
					waypointsUrl.append(",");
					waypointsUrl.append(((GeoPoint) MapTasksActivity.this.routePoints.get(i)).getLongitudeE6()/1E6F);
				}
			}
			// The waypoints parameter is always added, even when empty because there are two or
			// fewer points.
			params.add(new BasicNameValuePair("waypoints",waypointsUrl.toString()));
			String qUrl = baseUrl;
			if(!qUrl.endsWith("?")) qUrl += "?";
			// URLEncodedUtils escapes the commas and "|" separators in the coordinate values.
			qUrl += URLEncodedUtils.format(params,"utf-8");
			return qUrl;
		}
	
		protected void showResult(Integer points)
		{
			boolean error=this.error!=null;
			if(error)
			{
				LogUtils.showErrorDialog(MapTasksActivity.this,"FetchRouteTask doInBackground: Error fetching route",this.error,false);
			}else
			{
				// A positive count is the number of decoded route points; zero means no route
				// geometry was found, so no route overlay is added.
				if(points>0)
				{
					RouteOverlay routeOverlay=new RouteOverlay(routePoints);
					// Index 0 puts it first in the overlay list, so it is drawn first and the
					// markers appear on top.
					overlays.add(0,routeOverlay); //draw the route beneath the other overlays
				}
				// Reruns onPrepareOptionsMenu so the statistics item appears now that routeInfo is
				// set.
				invalidateOptionsMenu();
			}
		}
	
		/**
		 * Runs on the background thread; any exception is stored in error and turns into a result
		 * of 0 instead of crashing.
		 */
		protected Integer fetchRoute(GeoPoint... waypoints)
		{
			String qUrl=buildRequestUrl();
			HttpClient client=null;
			InputStream in=null;
			HttpGet get;
			HttpResponse response;
			Integer result;
			DocumentBuilderFactory builderFactory;
			DocumentBuilder builder;
			Document document;
			XPathFactory xPathfactory ;
			XPath xpath ;
			XPathExpression expr;
			NodeList overviewPolyLines,durationValues,distanceValues;
			try
			{
				client = new DefaultHttpClient();
				get = new HttpGet(qUrl);
				response = client.execute(get);
				builderFactory = DocumentBuilderFactory.newInstance();
				builderFactory.setExpandEntityReferences(false);
				builder = builderFactory.newDocumentBuilder();
				in = response.getEntity().getContent();
				document = builder.parse(in);
				xPathfactory = XPathFactory.newInstance();
				xpath = xPathfactory.newXPath();
				// Only the first overview polyline is decoded, giving the geometry of the first
				// route in the response.
				expr = xpath.compile("/DirectionsResponse/route/overview_polyline/points");
				overviewPolyLines = (NodeList)expr.evaluate(document,XPathConstants.NODESET);
				if((overviewPolyLines!=null)&&(overviewPolyLines.getLength()>0))
					routePoints.addAll(decodePolyline(overviewPolyLines.item(0).getTextContent()));
				// Duration and distance values are paired by position, so leg i's distance is read
				// from the same index as its duration.
				durationValues=(NodeList)xpath.compile("//leg/duration/value").evaluate(document, XPathConstants.NODESET);
				distanceValues=(NodeList)xpath.compile("//leg/distance/value").evaluate(document, XPathConstants.NODESET);
				routeInfo=new RouteInfo();
				for(int i=0;i<durationValues.getLength();i++)
				{
					int duration=Integer.parseInt(durationValues.item(i).getTextContent()); //seconds
					int distance=Integer.parseInt(distanceValues.item(i).getTextContent()); //meters
					// Legs are labelled with consecutive marker numbers, e.g. the first leg is "1"
					// to "2".
					routeInfo.addLeg(new RouteLeg(duration,distance,String.valueOf(i+1),String.valueOf(i+2)));
				}
				routeInfo.dumpLegs();
				result=routePoints.size();
			}catch(Exception e)
			{
				this.error=e;
				result=0;
			}finally
			{
				// The stream is closed and the connection manager shut down whether the request
				// succeeded or failed.
				if(in!=null)
				{
					try{in.close();}catch(Exception e){}
				}
				if(client!=null)
					client.getConnectionManager().shutdown();
			}
			return result;
		}
	}//end RouteFetchTask
	
	/**
	 * Converts meters to kilometres, e.g. 12345 becomes 12.345 before locale formatting and the "
	 * Km" suffix.
	 */
	private String formatDistance(int n)
	{
		double distance;
		distance=((double)n)/1000;
		return this.distanceFormat.format(distance)+" Km";
	}
	
	/**
	 * Turns seconds into an hours:minutes string, dropping leftover seconds; e.g. 5430 s is 90.5
	 * min, giving 1 hour and 30 minutes, "01:30".
	 */
	private String formatDuration(int n)
	{
		float dur;
		int hours,minutes;
		dur=n/60F; //n is in seconds, dur in minutes
		hours=(int)Math.floor(dur/60F);
		minutes=(int)(dur%60F);
		return String.format("%02d:%02d",hours,minutes);
	}
	
	/**
	 * Lists every leg, then a totals block; task time comes from each task's "assign_time" in
	 * minutes, converted to seconds.
	 */
	private void showRouteSummary()
	{
		int totalDistance=0;
		int totalDuration=0;
		int totalTime=0;
		int taskTime=0;
		ScrollView scrollView=new ScrollView(this);
		LinearLayout layout;
		layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout l;
		for(RouteLeg rl:(ArrayList<RouteLeg>)routeInfo.getLegs())
		{
			l=buildLegView(rl);
			layout.addView(l,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			totalDuration+=rl.getDuration();
			totalDistance+=rl.getDistance();
		}
		// Sums every task in taskList, including ones without a location and so without a route
		// leg.
		for(ParcelableHashMap task:(ArrayList<ParcelableHashMap>)taskList)
			totalTime+=Integer.parseInt(task.getString("assign_time"))*60;
		totalTime+=totalDuration;
		LinearLayout infoLayout=new LinearLayout(this);
		infoLayout.setGravity(Gravity.CENTER_VERTICAL);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		TextView title=new TextView(this);
		float ts=getResources().getDimensionPixelSize(R.dimen.common_20dp);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
		title.setText(DICConfig.getLabel("cart_pay_total"));			
		String label1=DICConfig.getLabel("map_task_distance")+" :";
		String value1=formatDistance(totalDistance);
		InfoRowView infoRow1=new InfoRowView(this,label1,value1);

		String label2=DICConfig.getLabel("map_task_driving_time")+" :";
		String value2=formatDuration(totalDuration);
		InfoRowView infoRow2=new InfoRowView(this,label2,value2);
		
		String label3=DICConfig.getLabel("map_task_task_time")+" :";
		// Subtracting driving time leaves the summed task time; e.g. tasks of 30 and 45 minutes
		// with 1800 s of driving give total 6300 s, task time "01:15" and total "01:45".
		String value3=formatDuration(totalTime-totalDuration);
		InfoRowView infoRow3=new InfoRowView(this,label3,value3);
		
		String label4=DICConfig.getLabel("map_task_total_time")+" :";
		String value4=formatDuration(totalTime);
		InfoRowView infoRow4=new InfoRowView(this,label4,value4);
		

		
		infoLayout.setPadding(5,5,5,10);
		infoLayout.addView(title,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		
		infoLayout.addView(infoRow1,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		infoLayout.addView(infoRow2,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		infoLayout.addView(infoRow3,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		infoLayout.addView(infoRow4,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);


		layout.addView(infoLayout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		scrollView.addView(layout);
		new AlertDialog.Builder(MapTasksActivity.this).setView(scrollView).setTitle(DICConfig.getLabel("map_task_route_info")).create().show();
	}
	
	
	/**
	 * Builds one block for a leg: a "From n to m" title and rows for its distance and driving
	 * time.
	 */
	public LinearLayout buildLegView(RouteLeg rl)
	{
		float ts;
		LinearLayout l=new LinearLayout(this);
		l.setGravity(Gravity.CENTER_VERTICAL);
		l.setOrientation(LinearLayout.VERTICAL);
		TextView title=new TextView(this);
		ts=getResources().getDimensionPixelSize(R.dimen.common_20dp);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
		title.setText("From "+rl.getFrom()+" to "+rl.getTo());
		String label1=DICConfig.getLabel("map_task_distance")+" :";
		String value1=formatDistance(rl.getDistance());
		InfoRowView infoRow1=new InfoRowView(this,label1,value1);

		String label2=DICConfig.getLabel("map_task_driving_time")+" :";
		String value2=formatDuration(rl.getDuration());
		InfoRowView infoRow2=new InfoRowView(this,label2,value2);
		l.setPadding(5,5,5,10);
		l.addView(title,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);		
		l.addView(infoRow1,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		l.addView(infoRow2,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		return l;
	}
	
	/**
	 * A label/value row whose label is ten text sizes wide, so values in successive rows start at
	 * the same x.
	 */
	class InfoRowView extends LinearLayout
	{
		public InfoRowView(Context context,String label,String value)
		{
			super(context);
			float textSize;
			TextView labelView,valueView;
			setOrientation(LinearLayout.HORIZONTAL);
			setPadding(50,5,5,5);
			labelView=new TextView(context);
			valueView=new TextView(context);
			textSize=labelView.getTextSize();
			labelView.setText(label);
			valueView.setText(value);
			addView(labelView,(int)(10*textSize),LayoutParams.WRAP_CONTENT);
			addView(valueView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}
	}

	
	/**
	 * A task row: the HH:mm start time on a status-dependent background, beside the task code and
	 * the estimated duration.
	 */
	class TaskRowView extends LinearLayout
	{
		public TaskRowView(Context context,ParcelableHashMap task)
		{
			super(context);
			TextView timeView,codeView,durationView;
			String taskNumber=task.getString("task_code");
			String timeStr;
			String durationStr;
			long assignDate=Long.parseLong(task.getString("assign_date"));
			timeStr=timeFormat.format(new Date(assignDate));
			int assignState=((CalendarEventItem)task).getStatusCode();
			// "assign_time" is in minutes; e.g. 95 gives 5,700,000 ms, so the string is "01:35".
			long ms=Long.parseLong(task.getString("assign_time"))*60*1000;
			durationStr=String.format("%02d:%02d",ms/3600000,ms/60000%60);
			setGravity(Gravity.LEFT);
			setPadding(2,2,2,10);
			setOrientation(LinearLayout.HORIZONTAL);
			timeView=new TextView(context);
			timeView.setGravity(Gravity.TOP);
			codeView=new TextView(context);
			durationView=new TextView(context);
			float ts=new TextView(context).getTextSize();
			// we set a bigger font size in the first two views
			timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.50F*ts);
			codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.50F*ts);
			durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
			timeView.setText(timeStr);
			codeView.setText(taskNumber);
			durationView.setText(DICConfig.getLabel("map_task_estimated_duration")+" : "+durationStr);
			timeView.setPadding(7,2,7,2);			
			durationView.setPadding(7,2,7,2);
			codeView.setPadding(7,2,7,2);			
			timeView.setTextColor(Color.BLACK);
			timeView.setBackgroundResource(CalendarEventItem.getStarBorderRes(assignState));					
			LinearLayout layout=new LinearLayout(MapTasksActivity.this);
			layout.setGravity(Gravity.LEFT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(codeView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(durationView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(timeView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Zero width with weight 1 lets the code/duration column take the rest of the row.
			addView(layout,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1F));
		}
	}

	
	
	/**
	 * Decodes an encoded polyline string into a list of GeoPoints.
	 */
	public static List decodePolyline(String encoded)
	{
		// Line breaks are removed first because they are not part of the encoding and would break
		// the decoding.
		encoded=encoded.replaceAll("[\n\r]","");
		List poly=new ArrayList();
		int index=0,len=encoded.length();
		int lat=0,lng=0;
		// Each point is a latitude delta then a longitude delta, both added to running totals, so
		// every point depends on all before it.
		while(index < len)
		{
			int b,shift=0,result=0;
			do
			{
				// Each character carries 5 data bits plus 63; a chunk value of 0x20 or more sets
				// the continuation bit, so reading goes on with the next character.
				b=encoded.charAt(index++) - 63;
				result |=(b & 0x1f) << shift;
				shift +=5;
			} while(b >= 0x20);
			// The lowest bit holds the sign: an odd value becomes the bitwise complement of the
			// rest, e.g. result 2 gives +1 and result 1 gives -1.
			int dlat=((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat+=dlat;
			shift=0;
			result=0;
			do
			{
				b=encoded.charAt(index++) - 63;
				result |=(b & 0x1f) << shift;
				shift +=5;
			} while(b >= 0x20);
			int dlng=((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng+=dlng;
			// Totals are in 1e-5 degrees, so multiplying by 10 gives microdegrees; e.g. the input
			// "AA" gives one point with lat and lng of 10.
			GeoPoint g = new GeoPoint((int)(((double)lat/ 1E5) * 1E6),(int)(((double)lng / 1E5) * 1E6));
			poly.add(g);
		}
		return poly;
	}

	/**
	 * Picks the debug or release maps key string resource depending on whether the device is an
	 * emulator; the result is passed to the MapView constructor.
	 */
	public String getMapsString()
	{
		String mapsString="";
		if(deviceUtils.isEmulator())
			mapsString=getString(R.string.google_maps_debug);
		else
			mapsString=getString(R.string.google_maps_release);
		return mapsString;
	}
	

	
	
	
	/**
	 * Backs the side list on wide landscape screens with the same taskList the map uses, building
	 * a new CalendarEventView for each row.
	 */
	public class TaskAdapter extends BaseAdapter
	{
		ArrayList tasks; 
		Activity activity;
	
		public TaskAdapter(ArrayList tasks,Activity activity)
		{
			this.tasks=tasks;
			this.activity=activity;
		}
	
		@Override
		public int getCount(){return this.tasks.size();}
	
		@Override
		public Object getItem(int position){return this.tasks.get(position);}
	
		@Override
		public long getItemId(int position){return position;}
	
		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			CalendarEventView taskView;
			taskView=new CalendarEventView(activity,true);
			taskView.setData((CalendarEventItem)tasks.get(position));
			taskView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// center the map on the clicked task
					ParcelableHashMap task=(ParcelableHashMap)tasks.get(position);
					String latitude=task.getString("gps_lat");
					String longitude=task.getString("gps_lon");
					if(latitude!=null&&longitude!=null)
						centerMap(latitude,longitude);
				}
			});
			return taskView;
		}
	} 
	
}
