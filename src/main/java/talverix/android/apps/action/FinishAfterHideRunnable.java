/*
 * Runs after the hide delay: calls skipDelay only when the listener's finish flag is set, then
 * finishes the activity in both cases.
 */
package talverix.android.apps.action;

class FinishAfterHideRunnable implements Runnable {
	
	final HideAnimationListener listener;
	
	FinishAfterHideRunnable(HideAnimationListener listener){ 
		this.listener = listener; 
	}
	
	@Override
	public void run() {
		
		if (listener.finish)
			listener.activity.skipDelay();
		
		listener.activity.finish();
		
	}
}
