/*
 * Runnable that reapplies the activity's result set filter, advances one row and hands any failure
 * back to the activity.
 */
package talverix.android.activity.renders;

/**
 * resultset refresh
 */
class ResultSetRefreshRunnable implements Runnable {

    final RenderResultSetActivity activity;

    ResultSetRefreshRunnable(final RenderResultSetActivity context) {
        activity = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Any Exception from filtering or stepping is caught here and passed to setError rather
        // than escaping the runnable.
        try {
            activity.resultSet.applyFilter();
            activity.resultSet.next();
        } catch (Exception exception) {
            exception.printStackTrace();
            activity.setError(exception);
        }
    }
}
