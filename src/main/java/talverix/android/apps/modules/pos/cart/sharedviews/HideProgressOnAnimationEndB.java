/*
 * Animator listener used by the carousel's byte-array path: when the progress bar's fade-out
 * finishes, the bar is set to GONE instead of staying invisible at alpha 0.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideProgressOnAnimationEndB extends AnimatorListenerAdapter{
		final ImageCarouselView owner;
		HideProgressOnAnimationEndB(ImageCarouselView owner){
			this.owner = owner;
		}

	    @Override
	    public void onAnimationEnd(Animator animation) {
				owner.progressBar.setVisibility(View.GONE);
	    }		
	
	
}
