/*
 * Runnable posted on the logo view that starts the logo's frame animation and a 2000 ms colour
 * animation of a fixed label shown in the version view.
 */
package talverix.android.apps.startup;

import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.widget.TextView;

import talverix.android.apps.util.SpanUtils;

class LogoAnimationStarter implements Runnable {

	final LoaderTask loaderTask;
	final TextView view;
	
	LogoAnimationStarter(LoaderTask loaderTask, TextView view) {
		this.loaderTask = loaderTask;
		this.view = view;
	}
	
	@Override
	public void run() {
    	// A load that finished before the logo was laid out has already cleared it.
    	if (loaderTask.logo == null) return;
    	// The cast needs the background set in LoaderTask's constructor to be an
    	// AnimationDrawable; storing it lets finishLoad stop it.
    	loaderTask.animation = (AnimationDrawable) loaderTask.logo.getBackground();
    	loaderTask.animation.start();
    	SpannableString text = new SpannableString("Example Corp");
    	// Each animation frame goes to LogoAnimationUpdater, which writes the text into view.
    	SpanUtils.startColorAnimation(loaderTask.core, text, new LogoAnimationUpdater(this,text), 2000L);
	}

}
