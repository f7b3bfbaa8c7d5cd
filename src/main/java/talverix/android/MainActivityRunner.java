/*
 * Runnable that refreshes an activity's launcher state and options menu; applyPolicy posts it to
 * the UI thread.
 */
package talverix.android;

import android.app.Activity;

class MainActivityRunner implements Runnable
{

	final mainApplication application;
	final Activity activity;

	MainActivityRunner(mainApplication application, Activity activity)
	{
		this.application = application;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		application.refreshMenu(activity);
	}
}
