/*
 * Shows a failed filter query's exception text as the error on the runner's field, run on the UI
 * thread.
 */
package talverix.android.apps.widget;

class ShowErrorRunnable implements Runnable {
    final FilterQueryRunner runner;
    final String err;

    ShowErrorRunnable(FilterQueryRunner runner, String err) {
        this.runner = runner;
        this.err = err;
    }

    @Override
    public void run() {
        runner.field.setError(err);
    }

}
