/*
 * Fills the chart fragment with the crontab contents each time the fragment resumes.
 * CronTableStore's result set is made non-editable, wrapped in a ResultSetAdapter and passed to
 * setQuery.
 */
package talverix.android.activity.info;

import talverix.android.activity.browse.ChartFragment;
import talverix.android.crontab.CronTableStore;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.olap.view.ResultSetAdapter;

import java.sql.SQLException;

public class CronInfoFragment extends ChartFragment {
  @Override
  public void onResume() {
    super.onResume();
    System.err.println(" on resume");

    mainApplication application = (mainApplication) getActivity().getApplication();
    ResultSetAdapter adapter;

    // The adapter is rebuilt on every resume so returning to the tab shows current entries. On
    // SQLException the error is shown, setQuery is skipped and any earlier adapter stays.
    try {
      ExtendedResultSet rs = CronTableStore.getResultSet();
      rs.setEditable(false);
      rs.setSelectionMode(1);
      adapter = new ResultSetAdapter(application, getActivity(), rs, false, false, false, false);
      setQuery(adapter);
    } catch (SQLException sqle) {
      LogUtils2.showError(getActivity(), "onCreate", sqle, true);
    }
  }
}
