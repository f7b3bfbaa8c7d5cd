package talverix.android.crontab;

import talverix.android.log.LogUtils2;

import java.util.Iterator;

/**
 * Actual crontab checker
 */
class CronChecker implements Runnable {
    final CronScheduler agrregator;

    CronChecker(CronScheduler agrregator) {
        this.agrregator = agrregator;
    }

    /**
     * Called once a minute on the scheduler thread. Tasks run one after another, so a long task
     * delays the rest. When paused it only logs.
     */
    @Override
    public void run() {
        if (agrregator.paused) {
            LogUtils2.log("W",this,"cron["+agrregator.name+"]", "Paused for " + agrregator.tasks.size() + " task(s)");
        } else {
        	
        	LogUtils2.log("W",this,"cron["+agrregator.name+"]"
                    , "Checking " + agrregator.tasks.size() + " task(s)");
        
            for (Iterator it = agrregator.tasks.iterator(); it.hasNext();) {
                CronTask ctt = (CronTask) it.next();
                agrregator.runTask(ctt);
            }
        
        }
    }
}
