/*
 * Receives connection errors from the navigation client built by TomTomGpsServiceManager and
 * reports them to standard error and the app log.
 */
package talverix.android.service.gps;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;

import talverix.android.log.LogUtils2;

class TomTomErrorCallback implements ErrorCallback
{

	 final TomTomGpsServiceManager owner;
	
    /** Constructor */
    TomTomErrorCallback(TomTomGpsServiceManager owner)
    {
		this.owner = owner;
	}

	/**
     * Callback for connection error.
     * 
     * @param error The error.
     */
    @Override
    public void onError(final NavAppError error)
    {
      // Only reports the error; nothing here closes or resets the owner's client.
      System.err.println(" on connction error");
      System.err.println(error.getErrorMessage());
      System.err.println(error.getStackTraceString());
      LogUtils2.log("E", this, "setup", "Coul not create TOMTOM NavApp Client ["+error.getErrorMessage()+"\n"+error.getStackTraceString()+"]");  
    }

}
