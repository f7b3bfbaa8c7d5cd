package talverix.android.maps;

import android.os.CountDownTimer;

import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.geometry.Point2;
import talverix.android.market.R;
import talverix.android.util.DialogHelper;

/**
 * Timer which opens the channel map at the destination if no gps location arrived within a certain time limit.
 *
 */
class GpsWaitTimer extends CountDownTimer
{
    final MapRouteActivity activity;
    
    /**
     * onFinish fires once after millisInFuture; ticks are ignored.
     */
    GpsWaitTimer(MapRouteActivity activity,long millisInFuture,long countDownInterval)
    {
        super(millisInFuture,countDownInterval);
        this.activity = activity;
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
        //Do nothing
    }
    
    /*
     * Shows the destination on the channel map when still no location is known
     */
    @Override
    public void onFinish()
    {
        // If a fix arrived in the meantime, the route is already loading and the channel map is
        // not opened.
        if (activity.fromLocation == null)
        {
            DialogHelper.showToast(activity,R.string.map_gps_waiting);
            RenderChannelMapActivity.launchWithGeometry(activity,"",new Point2(activity.destLat,activity.destLng));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
