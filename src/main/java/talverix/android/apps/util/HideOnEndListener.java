/*
 * Animator listener that sets its view to GONE when the animation ends, so a faded-out view no
 * longer takes layout space.
 */
package talverix.android.apps.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideOnEndListener extends AnimatorListenerAdapter {
        private final View view;

        HideOnEndListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.GONE);
        }
    }
