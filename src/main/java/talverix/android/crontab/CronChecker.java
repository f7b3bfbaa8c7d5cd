/*
 * Minute check that the scheduler runs periodically: unless paused, it hands each registered task
 * to runTask, which decides whether that task is due; while paused it only logs.
 */
package talverix.android.crontab;

import talverix.android.log.LogUtils2;

import java.util.Iterator;

/**
 * Actual crontab checker
 */
class CronChecker implements Runnable {
    final CronScheduler scheduler;

    CronChecker(CronScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        if (scheduler.paused) {
            LogUtils2.log("W",this,"cron["+scheduler.name+"]", "Paused for " + scheduler.tasks.size() + " task(s)");
        } else {
        	
        	LogUtils2.log("W",this,"cron["+scheduler.name+"]"
                    , "Checking " + scheduler.tasks.size() + " task(s)");
        
            // Iterates a snapshot of the copy-on-write list, so tasks added mid-loop wait for the
            // next check.
            for (Iterator it = scheduler.tasks.iterator(); it.hasNext();) {
                CronTask ctt = (CronTask) it.next();
                scheduler.runTask(ctt);
            }
        
        }
    }
}
