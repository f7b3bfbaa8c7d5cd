/*
 * When the hide animation ends, hides the progress bar and then, 500 ms later, runs
 * FinishAfterHideRunnable on the performing view; that runnable reads this listener's activity and
 * finish flag.
 */
package talverix.android.apps.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimationListener extends AnimatorListenerAdapter  {
	
	final ActionCountDownActivity activity;
	
	final boolean finish;
	
	HideAnimationListener(ActionCountDownActivity activity, boolean finish){  
		
		this.activity = activity; 
		this.finish = finish;
	}
	
	
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.progressBar.setVisibility(View.GONE);
		activity.performingView.postDelayed(new FinishAfterHideRunnable(this),500);
	}
}
