/*
 * Shows per-package network traffic in a list built entirely in code. Every resume and every tap
 * on Reload starts an AppUsageTask. The task queries the application's secondary database off the
 * main thread. Back on the main thread, it either installs a NetworkUsageAdapter over the
 * resulting cursor or shows the error it stored. The task writes into usageList, which
 * onCreateView creates before any resume.
 */
package talverix.android.activity.info;

import android.app.Fragment;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.mdm.NetworkUsageAdapter;

public class AppUsageFragment extends Fragment {


	private RecyclerView usageList;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		
		usageList = new RecyclerView(getActivity());
		usageList.setHasFixedSize(true);
		
		LinearLayoutManager panel = new LinearLayoutManager(getActivity());
		usageList.setLayoutManager(panel);
		
		System.err.println("onCreateView ");
		
		return usageList;
		
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 1 is the value matched in onOptionsItemSelected, so both places must change
		// together.
		menu.add(Menu.NONE, 1, 0, "Reload");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case 1:
			new AppUsageTask().execute();
			processed = true;
			break;
		}
		return processed;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen requeries and replaces the adapter.
		new AppUsageTask().execute();
	}

	
	class AppUsageTask extends AsyncTask<Void, Void, Cursor> {
		
		/**
		 * Set by queryUsage when the query throws. showUsage checks it before using the cursor,
		 * which is null in that case.
		 */
		private Exception loadError;
		
		@Override
		protected Cursor doInBackground(Void... params) {
			return queryUsage(params);
		}
		
		@Override
		protected void onPostExecute(Cursor cursor) {
			showUsage(cursor);
		}
		
		
		protected void showUsage(Cursor cursor) {
			if (loadError!=null) {
				LogUtils2.showError(getActivity(), "Error while getting app network usage", "doInBackground", loadError, true);
			} else {
				usageList.setAdapter(new NetworkUsageAdapter(getActivity(), cursor));
			}
		}

		
		protected Cursor queryUsage(Void... params) {
			Cursor cursor = null;
			try {
		    	// Totals bytes_in and bytes_out for each package, with the largest download first.
		    	// For example, two rows for one package with 100 and 50 bytes in become one row
		    	// with 150.
		    	cursor = ((mainApplication)getActivity().getApplicationContext()).getSecondaryDatabase()
		    			.rawQuery(" SELECT package, SUM(bytes_in) bytes_in, SUM(bytes_out)  bytes_out FROM core_app_data_usage GROUP BY package  ORDER BY bytes_in DESC");
			} catch (Exception e) {
				loadError = e;
			}
			return cursor;
		}
	}

}
