/*
 * Removes the error mark from the runner's field; it is posted to that field after a filter query
 * succeeds.
 */
package talverix.android.apps.widget;

class ClearErrorRunnable implements Runnable {
    final FilterQueryRunner runner;

    ClearErrorRunnable(FilterQueryRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.field.setError(null);
    }

}
