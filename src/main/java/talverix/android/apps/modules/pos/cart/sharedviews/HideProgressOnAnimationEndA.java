/*
 * Animator listener used by the carousel's single-bitmap path: once the progress bar's fade-out
 * ends, it sets that bar to GONE so it no longer takes up layout space.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideProgressOnAnimationEndA extends AnimatorListenerAdapter{
		final ImageCarouselView owner;
		HideProgressOnAnimationEndA(ImageCarouselView owner){
			this.owner = owner;
		}

	    @Override
	    public void onAnimationEnd(Animator animation) {
			owner.progressBar.setVisibility(View.GONE);
	    }		
}
