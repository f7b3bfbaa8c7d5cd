/*
 * Runs an OLAP drill-through on a cube over SOAP and shows the rows in a chart fragment. start
 * packs the database, schema, cube, measures and filters into extras. onCreate reads them back,
 * sets up the action bar and starts the background process. run fetches the result set, and
 * onProcessFinished either reports the error or builds the view through showOlapView.
 */
package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.browse.ChartFragment;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.soap.SoapServerClient;

import java.sql.SQLException;

public class SOAPOlapDrillActivity extends BaseActivity {
	
	private mainApplication app;

	private ExtendedResultSet resultSet;

	private String dbms, schema, cube;

	private String[] measures, filters;
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context rather than from an activity.
	 */
	public static void start(mainApplication app, String dbms, String schema, String cube, String[] measures, String[] filters) {
		Intent intentView = new Intent("talverix.android.activity.soap.SOAPOlapDrillActivity");
		intentView.putExtra("dbms", dbms);
		intentView.putExtra("schema", schema);
		intentView.putExtra("cube", cube);
		intentView.putExtra("measures", measures);
		intentView.putExtra("filters", filters);
		intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intentView);
	}

	// --------------------------------- Android LifeCycle --------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();

		dbms = getIntent().getExtras().getString("dbms");
		schema = getIntent().getExtras().getString("schema");
		cube = getIntent().getExtras().getString("cube");
		measures = getIntent().getExtras().getStringArray("measures");
		filters = getIntent().getExtras().getStringArray("filters");
		
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("Olap drill down");
		loadQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils2.logDebug(this, "onDestroy", "finalize activity: SOAPOlapDrillActivity");
		app = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The action bar's home button acts like back; every other item is reported as unhandled.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			handled = true;
		}
		return handled;
	}

	// ---------------------------------- Custom Methods ---------------------------------

	private void loadQuery() {
		getListener().updateMessage(app.getConnectionInfo(), "drill..");
		startProcess();
	}

	@Override
	public void run() {
		try {
			SoapServerClient soapClient = new SoapServerClient(app, getListener());
			// Any exception from the client is stored by setError, so onProcessFinished shows it
			// instead of building the view.
			resultSet = soapClient.executeOlapDrillThrough(dbms, schema,cube,measures,filters);
			resultSet.setViewMode(1);
			resultSet.setUseCache(false);
		} catch (Exception e) {
			setError(e);
		} finally {
			endProcess();
		}
	}

	@Override
	public void onProcessFinished() {
		if (getError() != null) {
			LogUtils2.showError(this, "SOAPOlapDrillActivity", getError(), true);
		} else {
			showOlapView();
		}
	}

	public void showOlapView() {
		try {
			// The adapter is built before any view work, so a SQLException from it leaves the
			// screen untouched and goes to the catch below.
			ResultSetAdapter adapter = new ResultSetAdapter(app, this, resultSet, false, false, false, false);
			// The frame is created in code and given the olap_main_layout id so the fragment
			// transaction can target it. commit only schedules the add, so the frame is already
			// the content view when the fragment attaches.
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.olap_main_layout);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			ChartFragment chartDialog = new ChartFragment();
			transaction.add(R.id.olap_main_layout, chartDialog);
			transaction.commit();
			setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			chartDialog.setQuery(adapter, false);
		} catch (SQLException e) {
			e.printStackTrace();
			setError(e);
			LogUtils2.showError(this, "SOAPOlapDrillActivity", getError(), true);
		}
	}

}
