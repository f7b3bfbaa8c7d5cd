package talverix.android.apps.modules.sfa;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;

/**
 * Passed to the navigation client factory. Its errors are dropped, so failures are silent.
 */
class NavErrorListener implements ErrorCallback{
  
  final RouteClickListener routeListener;
  
  NavErrorListener(RouteClickListener routeListener){
    this.routeListener = routeListener;
  }
  
  public void onError(final NavAppError e) {
    // Errors reported by the navigation app are ignored
  }
};
