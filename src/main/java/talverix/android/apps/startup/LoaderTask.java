/*
 * doInBackground runs AppsConfigurationLoader.load on a worker thread, and the loader reports each
 * step through publishStep. The UI thread then moves the progress bar and status text.
 * onPostExecute stops the logo animation and passes the resulting StartupStatus to the main
 * activity.
 */
package talverix.android.apps.startup;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import talverix.android.apps.MainActivityBase;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.font.FontUtils;

public class LoaderTask extends AsyncTask<Integer, Progress, StartupStatus> {
	
	private AppsConfigurationLoader loader;
	private ProgressBar progressBar;
	private TextView textView;
	
	MainActivityBase core;
	AnimationDrawable animation;
	
	/**
	 * Count of steps published so far; it is both the bar position and the prefix of debug log
	 * lines.
	 */
	private int progress;
	
	ImageView logo;
	
	public LoaderTask(MainActivityBase core, AppsConfigurationLoader loader, ProgressBar progressBar, TextView view, TextView versionView, ImageView logo) {
		this.core = core;
		this.loader = loader;
		this.progressBar = progressBar;
		// Determinate mode is needed because progress is shown as a step count against the value
		// given to setMax.
		this.progressBar.setIndeterminate(false);
		this.logo = logo;
		
		// Apply font to progress text view and start animation
		this.textView = view;
		this.textView.setTypeface(FontUtils.loadTypeface(core,"Roboto-Light"));
		logo.setBackgroundResource(R.anim.apps_progress_loader);
		// Posting defers the animation start to the logo view's message queue, so finishLoad may
		// run first, which LogoAnimationStarter checks for.
		logo.post(new LogoAnimationStarter(this,versionView));
	}
	
	public void setMax(int amount) {
		progressBar.setMax(amount);
	}
	
	/**
	 * Returns the new step number: the third call publishes step 3 and returns 3. The bar fills
	 * completely only if setMax matches the number of calls.
	 */
	public int publishStep(String message) {
		this.progress++;
		publishProgress(new Progress(this.progress, message));
		return this.progress;
	}
	
	public void logDebug(String message){
		LogUtils.debug(core, "__areApplicationTablesPresent", "[" + this.progress + "] " + message);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Progress... progress) {
		for (Progress _progress: progress) {
			progressBar.setProgress(_progress.getStep());
			// A null message keeps the previous text, so a step can advance the bar without
			// changing the label.
			if (_progress.getMessage() != null) {
				textView.setText(_progress.getMessage());
			}
		}
	}
	
	@Override
	protected StartupStatus doInBackground(Integer... params) {
		return loadInBackground(params);
	}
	
	/**
	 * Protected so that a subclass can replace the load while keeping the AsyncTask steps.
	 */
	protected StartupStatus loadInBackground(Integer... params) {
		return loader.load(this);
	}
	
	@Override
	protected void onPostExecute(StartupStatus initStatus) {
		finishLoad(initStatus);
	}
	
	protected void finishLoad(StartupStatus initStatus) {
    	// Stop load progress animation
		if (animation != null) {
    		animation.stop();
    	}
    	logo.setBackgroundResource(R.drawable.icon_prg_8);
    	
    	// Clean up
    	animation = null;
    	// Clearing logo makes a still-pending LogoAnimationStarter return without starting
    	// anything.
    	logo = null;
    	System.gc();
    	        	
        core.checkInitializationStatus(initStatus);
	}
}
