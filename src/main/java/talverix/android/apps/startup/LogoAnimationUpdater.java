/*
 * Per-frame listener for the label colour animation; it sets the same SpannableString given to
 * SpanUtils on every update, so the version view redraws it.
 */
package talverix.android.apps.startup;

import android.animation.ValueAnimator;
import android.text.SpannableString;

class LogoAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

	final LogoAnimationStarter owner;
	final SpannableString text;
	
	LogoAnimationUpdater(LogoAnimationStarter owner, SpannableString text) {
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		owner.view.setText(text);
	}

}
