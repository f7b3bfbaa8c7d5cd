package talverix.android.service;

import android.content.Context;
import android.text.format.DateUtils;

import talverix.android.mainApplication;

/**
 * Planifies a task and control it's status<br>
 * 
 */
public abstract class ScheduledTask {

	/** Owning application */
	protected mainApplication app;

	/** Name of the service */
	protected String name;

	/** Status of the service */
	protected boolean running;

	/** Time when the service was started */
	protected long startedAt;

	/**
	 * Creates the service
	 * 
	 * @param name
	 *            Service name (idenfication)
	 * @param ctx
	 *            Owner context (used for accessing system configuration)
	 */
	public ScheduledTask(String name, Context ctx) {
		this.name = name;
		// The application context must be a mainApplication, or construction fails with
		// ClassCastException.
		this.app = (mainApplication) ctx.getApplicationContext();
	}

	/** Implements schedule logic and starts the service if permitted */
	public void start() {
		// Both fields are set before onStart(), so the task reports running even if onStart()
		// returns early or throws.
		running = true;
		startedAt = System.currentTimeMillis();
		onStart();
	}

	/** Implements the logic to stop the service execution */
	public void stop() {
		// Nothing guards against stop() without a prior start(); onStop() implementations must
		// tolerate that.
		running = false;
		onStop();
	}

	/** Returns the name of the service */
	public String getName() {
		return name;
	}

	/** Indicates if the service is running */
	public boolean isRunning() {
		return running;
	}

	/** Returns the how much time is running in a friendly format */
	public CharSequence getElapsedTime() {
		// startedAt is 0 until the first start(), so the span is then measured from the epoch.
		return DateUtils.getRelativeTimeSpanString(startedAt);
	}

	/** Real implementation to stop the service (called internally) */
	protected abstract void onStop();

	/** Real implementation to start the service (called internally) */
	protected abstract void onStart();

	/** Returns a short description on what the service does */
	public abstract String getDescription();

	/**
	 * Returns true if the service is dispatched at real time in a specific
	 * moment and no direct loop is not asigned to it
	 * 
	 * @return Whether or not to run in real time so not natural looping should
	 *         be done on external execution
	 */
	public abstract boolean isRealtime();

	/**
	 * Returns true if the service is allowed to run in current context
	 */
	public abstract boolean isPermitted();
}
