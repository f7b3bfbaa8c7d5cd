/*
 * Shows the databases reported by the application's core service through the chart-fragment base
 * class. It builds a ResultSetAdapter over that result set, stores it in the inherited query
 * field, then lets the base class build and return the view.
 */
package talverix.android.activity.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talverix.android.activity.browse.ChartFragment;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.olap.view.ResultSetAdapter;

import java.sql.SQLException;

public class DatabaseListFragment extends ChartFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		DBMemoryResultSet resultSet;
		
		mainApplication application = (mainApplication)getActivity().getApplication();
		
		try {
			ResultSetAdapter adapter = null; 
			// If getDatabases throws, query keeps its previous value and an error is shown, but
			// the base view is still returned.
			resultSet = application.getCoreService().getDatabases();
			resultSet.setUseCache(false);
			resultSet.setViewIndex(1);
			adapter = new ResultSetAdapter(application,
					getActivity(), resultSet, false, false, false, false);
			query = adapter;

		} catch (SQLException e) {
			LogUtils2.showError(getActivity(), "onCreate", e, true);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}


}
