/*
 * Lists every stored GPS position of the current user, highest location id first, in a
 * horizontally scrollable list backed by a ResultSetAdapter. buildAdapter runs the query on the
 * secondary database. loadData adds the header row and the adapter once, when the view is created,
 * and the reload menu item swaps in a fresh adapter.
 */
package talverix.android.tracking.gps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.olap.view.ResultSetAdapter;

import java.sql.SQLException;

public class GpsPointsFragment extends Fragment {

	/** This fragments tag */
	public static final String TAG=GpsPointsFragment.class.getName();
	private ListView list;
	private mainApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		HorizontalScrollView ret;
		// With no container there is nothing to show, so no setup happens, and app and list stay
		// unset.
		if (container==null) {
			ret=null;
		} else {
			app=(mainApplication)getActivity().getApplicationContext();

			list=new ListView(getActivity());
			loadData();
			setHasOptionsMenu(true);
			ret=new HorizontalScrollView(getActivity());
			ret.addView(list);

		}
		return ret;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		MenuItem item;
		item=menu.add(Menu.NONE,Menu.FIRST,Menu.NONE,R.string.menu_resultset_reload);
		item.setIcon(R.drawable.ic_menu_resultset_reload);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case Menu.FIRST:
				reloadData();
				break;
		}

		// Returns false even after a reload.
		return false;
	}

	private void loadData() {
		try {
			ResultSetAdapter adapter=buildAdapter();
			// The header is added only here; reloadData keeps the existing header and replaces
			// only the adapter.
			list.addHeaderView(adapter.buildHeaderView());
			list.setAdapter(adapter);
		} catch(Exception e) {
			LogUtils2.showError(getActivity(),"__setData",e,true);
		}
	}

	private void reloadData() {
		try {
			ResultSetAdapter adapter=buildAdapter();
			list.setAdapter(adapter);
		} catch(Exception e) {
			LogUtils2.showError(getActivity(),"__refresh",e,true);
		}
	}

	private ResultSetAdapter buildAdapter() throws SQLException {
		// The user code filters the rows; for example, ab'c becomes the literal 'ab''c' in the
		// WHERE clause.
		String userCode=app.getConnection().getUserCode();
		// quotes are doubled because the user code is embedded in a SQL literal
		String query="SELECT track_id id,   \tprovider type, \t\tuser_latitude lat, \t\t\t\tuser_longitude lng, "+
				"\tuser_altitude \t\talt,user_accuracy acc, \t \tuser_speed speed,  \tuser_distance dist, "+
				"user_time date \t\t\t\tFROM core_geoposition \t\t\t\t\t\t\t\t\t\t\t\t\t "+
				"WHERE user_code = '"+(userCode==null ? null : userCode.replace("'","''"))+"'"+
				"  ORDER BY location_id DESC";

		ExtendedResultSet resultSet=app.getSecondaryDatabase().executeQuery(query);
		resultSet.setViewMode(1);
		resultSet.setViewIndex(1);

		return new ResultSetAdapter(app,getActivity(),resultSet);

	}

}
