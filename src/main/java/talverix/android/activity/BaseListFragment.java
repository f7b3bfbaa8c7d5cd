/*
 * ListFragment version of the same pattern: the fragment is the task run on the worker thread, and
 * the host activity backs the controller's dialogs and finish calls.
 */
package talverix.android.activity;

import android.app.Activity;
import android.app.ListFragment;

import talverix.android.progress.ProgressListener;

public abstract class BaseListFragment extends ListFragment implements ProcessTask {

    private ProgressController controller;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null until onAttach, so calling startProcess or the other delegates earlier fails; a
        // re-attach replaces the controller along with its running thread reference.
        controller = new ProgressController(getActivity(), this);
    }

    public void startProcess() {
        controller.startProcess();
    }

    public void endProcess() {
        controller.endProcess();
    }

    public void setError(Throwable t) {
        controller.setError(t);
    }

    public Throwable getError() {
        return controller.getError();
    }


    @Override
    public ProgressController getController() {
        return controller;
    }

    @Override
    public ProgressListener getListener() {
        return controller;
    }
}
