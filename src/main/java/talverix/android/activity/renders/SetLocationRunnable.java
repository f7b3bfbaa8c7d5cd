/*
 * Pans the map activity's map to the position returned by its myLocation object when run.
 */
package talverix.android.activity.renders;

class SetLocationRunnable implements Runnable{
	final RenderChannelMapActivity activity;

	SetLocationRunnable(RenderChannelMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.mapView.animateTo(activity.myLocation.getMyLocation());
	}
}
