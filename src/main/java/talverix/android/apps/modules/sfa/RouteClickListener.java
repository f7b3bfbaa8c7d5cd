/*
 * Turns the tapped text, a point such as "POINT(2.17 41.38)", into a destination Location and
 * opens a route to it. When the maps module is installed, it starts the route activity with the
 * destination and, if the shared GPS listener has a fix, the origin coordinates. Otherwise, if the
 * TomTom shared library is present, it plans a trip through the navigation client kept on the
 * activity and sends the user to the home screen; failing both, it shows a "no maps" toast.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.navapp.NavAppClient;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.SystemInfo;

/**
 * Opens a route to the clicked map point, in the maps module or in the TomTom navigation app
 * 
 */
class RouteClickListener implements View.OnClickListener{

  final SurveyActivity activity;
  
  /**
   * Current position, used as the route origin
   */
  final SurveyActivity.GpsLocationListener origin;
  
  RouteClickListener(SurveyActivity activity, SurveyActivity.GpsLocationListener origin) {
    this.activity = activity;
    this.origin = origin;
  }
  
  public void onClick(View view) {
    TextView v = (TextView)view;
    String mapPoint = v.getText().toString();
    // Convert to double value
    double x,y;
    // The wrapper is stripped after upper-casing, so "point(2.17 41.38)" becomes "2.17 41.38" and
    // splits on single spaces into two values; this parsing sits outside both try blocks, so text
    // with one number or a double space throws out of onClick.
    mapPoint = mapPoint.toUpperCase().replace("POINT","").replace("(","").replace(")", "").trim();
    String[] values = mapPoint.split(" ");
    Location loc = new Location("examplesoft");
    // The second number is the latitude and the first the longitude: "2.17 41.38" gives latitude
    // 41.38 and longitude 2.17.
    x = Double.parseDouble(values[1]);
    y = Double.parseDouble(values[0]);
    loc.setLatitude(x);
    loc.setLongitude(y);
    
    if (new SystemInfo(activity).hasMapsInstalled()){
      try {
        String class2Launch = "talverix.android.maps.MapRouteActivity";
        Intent it = IntentFactory.createIntent(view.getContext(),class2Launch);
        // NO_HISTORY keeps the route activity off the back stack once the user leaves it.
        it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        
        
        it.putExtra("toLocation", loc);
        // Origin extras are sent only after the GPS listener has reported a position; without them
        // the route activity gets just the destination.
        if (origin.hasUpdates()){
          it.putExtra("fromLat", origin.getLatitude());
          it.putExtra("fromLng", origin.getLongitude());
          Toast.makeText(view.getContext(), 
                         "Go to ("+loc.getLatitude()+" "+loc.getLongitude()+") " +
                         "from ("+origin.getLatitude()+" "+origin.getLongitude()+")", 
                         Toast.LENGTH_LONG).
                      show();
        }
        else {
          Toast.makeText(view.getContext(), "Go to ("+loc.getLatitude()+" "+loc.getLongitude()+") but no origin", Toast.LENGTH_LONG).show();
        }
        activity.startActivity(it);
        
        
        
      } catch (Exception e) {
        LogUtils.error(this, "onClick", "goto:  Error getting the position  ["+mapPoint+"]", e);
      }
    }
    else if (SystemInfo.hasSharedLibrary(view.getContext(), "tomtom.platform", 1)){
      try {
      // The client is stored on the activity rather than a local, so it stays referenced after
      // onClick returns.
      // The client of an earlier tap is closed before a new one is opened.
      if (activity.m_nav_client != null)
        activity.m_nav_client.close();
      activity.m_nav_client = NavAppClient.Factory.make(view.getContext(), new NavErrorListener(this));
      
      // The plan listener discards the result, so planning success or failure is not reported back
      // here.
      TripPlanListener tpl = new TripPlanListener(this);
      
      activity.m_nav_client.getTripManager().planTrip(
                                activity.m_nav_client.makeRouteable(loc.getLatitude(), loc.getLongitude()), 
                                tpl);
      
      // Hide the application (minimize)
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      // Launching the home intent sends this app to the background, leaving the navigation app in
      // front.
      startMain.addCategory(Intent.CATEGORY_HOME);
      activity.startActivity(startMain);
      
      } catch (Exception e) {
        LogUtils.error(this, "onClick", "goto:  Error opening the navigation app  ["+mapPoint+"]", e);
      }
    }
    else {
      // Reached when neither the maps module nor the navigation library is available.
      Toast.makeText(activity, DICConfig.getLabel("no_maps_installed"), Toast.LENGTH_LONG).show();
    }
    
  }
  
}
