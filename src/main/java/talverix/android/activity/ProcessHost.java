/*
 * Gives a process's controller, its progress listener and the main-thread completion callback.
 */
package talverix.android.activity;

import talverix.android.progress.ProgressListener;

public interface ProcessHost {

    ProgressController getController();

    ProgressListener getListener();

    void onProcessFinished();

}
