/*
 * Fades one view in while fading another out over the same duration, and hides the outgoing view
 * when its fade ends. Builder takes the two views, defaults the duration to the platform's short
 * animation time and lets setDuration2 override it. build and then start run the static crossFade.
 */
package talverix.android.apps.util;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class CrossFader {
    private final View showView;
    private final View hideView;
    private final int duration;
    
    private CrossFader(View showView, View hideView, int duration) {
        this.showView = showView;
        this.hideView = hideView;
        this.duration = duration;
    }
    
    public void start() {
        crossFade(showView, hideView, duration);
    }
    
    public static void crossFade(View showView, View hideView, int duration) {
        // The default listener sets hideView to GONE once its fade ends.
        crossFade(showView, hideView, duration, new HideOnEndListener(hideView));
    }
    
    /**
     * Clearing showView's listener matters because view.animate() returns the same animator object
     * each time; a hide listener left from an earlier fade of this view would otherwise set it
     * GONE when this fade-in ends.
     */
    public static void crossFade(View showView, View hideView, int duration, AnimatorListenerAdapter hideListener) {
        // Set the content view to 0% opacity but visible
        // So that it is visible (but fully transparent) during the animation
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // Animate the showView to 100% opacity from 0%
        showView.animate()
        .alpha(1f)
        .setDuration(duration)
        .setListener(null);
        
        // Animate the hideView to 0% opacity from 100%
        hideView.animate()
        .alpha(0f)
        .setDuration(duration)
        .setListener(hideListener);
    }

    
    public static class Builder {
        private View showView;
        private View hideView;
        private int duration;
        
        public Builder(View showView, View hideView) {
            this.showView = showView;
            this.hideView = hideView;
            duration = showView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        }
        
        public Builder setDuration2(int duration) {
            this.duration = duration;
            return this;
        }
        
        public CrossFader build() {
            return new CrossFader(showView, hideView, duration);
        }
    }
}
