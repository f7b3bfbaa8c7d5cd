package talverix.android.maps;

/**
 * Thisis a simple runnable which will be invoked to generate the route (runOnUiThread)
 */
class RouteStarter implements Runnable
{
    final LocationObserver observer;
    RouteStarter(LocationObserver observer)
    {
        this.observer = observer;
    }
    //This method will be invoked by UI  Thread
    @Override
    public void run()
    {
        // Failures are only printed, so the map stays without a route and no dialog appears.
        try
        {
            observer.activity.loadRoute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
}
