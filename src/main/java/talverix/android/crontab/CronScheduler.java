/*
 * Runs cron tasks on one executor thread: a checker fires every minute and hands each task to
 * runTask, and scheduleTask queues one immediate forced run. runTask checks shouldRun, takes the
 * task's run lock, runs the task and releases the lock, logging any throwable. pause and resume
 * flip a volatile flag that both the checker and queued single runs read. addTask, clearTasks and
 * each task's start and finish push the task list into CronTableStore through save.
 */
package talverix.android.crontab;

import talverix.android.log.LogUtils2;
import talverix.android.util.NamedThreadFactory;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-threaded executor that checks its cron tasks every minute and
 * supports pausing, resuming and running a task right away.
 */
public class CronScheduler extends ScheduledThreadPoolExecutor {

	String name;
	volatile boolean paused;

	// Copy-on-write so tasks can be added while the checker iterates
	CopyOnWriteArrayList tasks = new CopyOnWriteArrayList();

	public CronScheduler(String name) {
		super(1,new NamedThreadFactory());
		this.name = name;
		
		LogUtils2.log("W",this,"Crond", "init ["+this.name+"]");

		// Random start offset of 0 to just under 5000 ms, followed by a fixed 60000 ms period.
		int initialDelay =(int)(Math.random() * 5 * 1000);
		
		scheduleAtFixedRate(new CronChecker(this), initialDelay, 1000 * 60 * 1l,
				TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture scheduleTask(CronTask ctt) {
		//
		// Use worker to run task right after scheduling 
		//
		if( ctt != null ){
			// Setting forceRun first makes shouldRun return true regardless of the schedule; if
			// the scheduler is paused the flag stays set, so the next unpaused minute check runs
			// the task if it is in the list.
			ctt.forceRun();
			return schedule( new SingleRunTask(ctt), 0, TimeUnit.MILLISECONDS);
		}else{
			return null;
		}
	}
	
	private class SingleRunTask implements Callable {
		private CronTask ctt;
		@Override
		public Object call() {
			return runIfNotPaused();
		}
		public SingleRunTask(CronTask ctt){
			this.ctt = ctt;
		}
		public CronTask runIfNotPaused(){
			if (CronScheduler.this.paused) {
				LogUtils2.log("W",this,"cron["+CronScheduler.this.name+"]", "Paused for " + CronScheduler.this.tasks.size()
						+ " task(s)");
			}else{
				LogUtils2.log("W",this,"cron["+CronScheduler.this.name+"]","Checking single run task");
				CronScheduler.this.runTask(ctt);
			}
			return ctt;
		}
	}
	
	final void runTask(CronTask ctt) {
		if (ctt.shouldRun()) {
			if (ctt.tryStart()) {
				// Catching every throwable keeps a failing task from escaping the periodic
				// checker, which would stop later scheduled checks; finish always releases the
				// lock.
				try {
					LogUtils2.log("D",this,"cron["+name+"]",name + ": running task " + ctt.getName());

					ctt.run();

				} catch (Throwable e) {
					LogUtils2.logError(this, "__runTask", "cron["+name+"] table[ "+ctt.getName()+"] Failed", e);
					e.printStackTrace();
				} finally {
					ctt.finish();
				}
			} else {
				LogUtils2.log("W",this,"cron["+name+"]", "Skipping run of " + ctt.getName()
						+ " cause is already running");
			}
		} else {
			LogUtils2.log("W",this,"cron["+name+"]", ctt + " not in time, will be executed in " + ctt.timeUntilNext());
		}
	}

	/**
	 * Sets the flag and returns true only when no task holds its run lock; false means the flag is
	 * set but a task is still finishing.
	 */
	public boolean pause() {
		paused = true;
		// Check if some tasks still run...
		boolean paused = true;
		for (Iterator it = tasks.iterator(); it.hasNext();) {
			CronTask ctt = (CronTask) it.next();
			if (ctt.isRunning()) {
				paused = false;
				break;
			}
		}
		return paused;
	}

	public void resume() {
		paused = false;
	}

	public void clearTasks() {

		LogUtils2.logDebug(this, "clearTasks", name + ": clearing " + tasks + " task(s)");

		tasks.clear();

		save();
	}

	public void addTask(CronTask ctt) {

		LogUtils2.logDebug(this, "addTask", name + ": " + ctt);

		tasks.add(ctt);

		save();
	}

	public CopyOnWriteArrayList getTasks() {
		return tasks;
	}

	public void save() {
		CronTableStore.refreshResultSet(name, tasks);
	}

	/**
	 * Returns the first task whose name equals the argument, or null.
	 */
	public CronTask findTask(String name) {
		for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			CronTask element = (CronTask) iterator.next();
			if( element.getName().equals(name) ){
				return element;
			}
		}
		return null;
	}
}
