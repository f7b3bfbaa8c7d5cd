/*
 * Lists saved OLAP queries for one database in two action-bar tabs, History and Favorites, and
 * returns a chosen query to the caller. selectTab stores a mode and calls startProcess. run then
 * fetches both lists over SOAP in mode 1, or stores a favorite in mode 2. onProcessFinished either
 * rebuilds the screen or, after a mode 2 save, reloads in mode 1. Clickable cells replace columns
 * of the fetched cursors: a seqno tap returns that row's query through the result intent, and an
 * olap_favorite tap opens a dialog for labelling the row as a favorite.
 */
package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.browse.ChartFragment;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ExtendedSqlException;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.objects.ClickableItem;

import java.sql.SQLException;

public class SOAPOlapHistoryActivity extends BaseActivity implements ActionBar.TabListener {
	
	private mainApplication app;
	/**
	 * Set to this in onCreate; the row classes use it as the Context for the dialog widgets they
	 * build.
	 */
	private SOAPOlapHistoryActivity activity;
	private String dbmsName;
	private SoapServerClient soapClient;
	/**
	 * 1 loads history and favorites, 2 saves a favorite; selectTab sets it, and run and
	 * onProcessFinished both branch on it.
	 */
	private int mode;
	private ResultSetAdapter historyAdapter;
	private ResultSetAdapter favoritesAdapter;
	private ExtendedResultSet historyCursor;
	private FrameLayout frameContainer;
	/**
	 * Null until buildLayout runs; onTabSelected checks it, so tab changes made before the first
	 * load finishes do nothing.
	 */
	private ChartFragment listFragment;
	private ExtendedResultSet favoritesCursor;
	/**
	 * Read only by run in mode 2, where they are passed to setOlapFavorite together with dbmsName.
	 */
	String filterText;
	int startRow;
	int rowCount;
	int rowLimit;
	
	public SOAPOlapHistoryActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		activity = this;
		// Without extras the fixed demo database name is used; with extras but no dbms key,
		// getString leaves dbmsName null.
		if (getIntent().getExtras()==null)
			dbmsName = "demo_foodmart_p";
		else
			dbmsName = getIntent().getExtras().getString("dbms");
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("Olap history");
		bar.setSubtitle(dbmsName);
		ActionBar.Tab tab = bar.newTab().setText("History").setTabListener(this);
		ActionBar.Tab tab2 = bar.newTab().setText("Favorites").setTabListener(this);
		// Tags are Integer values read back in onTabSelected: 1 picks the history adapter and any
		// other value picks the favorites adapter.
		tab2.setTag(2);
		tab.setTag(1);
		bar.addTab(tab);
		bar.addTab(tab2);
		// Starts the first load in mode 1; selecting a tab itself only swaps adapters once data
		// exists.
		selectTab(1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils2.logDebug(this,"onDestroy", "finalize activity: SOAPOlapHistoryActivity");
		// Drops the references to the app, the client and both cursors once the activity is gone.
		app = null;
		soapClient = null;
		historyCursor = null;
		favoritesCursor = null;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				ret = true;
			break;
			default:
				ret = false;
			break;
		}
		return(ret);
	}	
	@Override
	public void run() {
		// A new client is built on each run. Mode 1 fetches both cursors in one pass so both tabs
		// are filled together. Any failure is kept through setError, and endProcess runs whether
		// or not the call failed.
		try {
			soapClient = new SoapServerClient(app, getListener());
			switch(mode) {
			case 1: historyCursor = soapClient.getOlapHistory(dbmsName);
					favoritesCursor = soapClient.getOlapFavorites(dbmsName);
			break;
			case 2: soapClient.setOlapFavorite(dbmsName, startRow, rowCount, rowLimit, filterText);
			break;
			}
		}
		catch(Exception e1) {
			setError(e1);
		}
		finally {
			endProcess();
		}
	}
	/**
	 * Records the mode, shows a progress message for it and starts the background work; values
	 * other than 1 and 2 skip the message but still start the process.
	 */
	void selectTab(int tab) {
		mode = tab;
		switch(mode) {
		case 1:
			getListener().updateMessage(app.getConnectionInfo(), "Get history");
		break;
		case 2:
			getListener().updateMessage(app.getConnectionInfo(), "Set favorite");
		break;
		}
		
		startProcess();
	}
	
	@Override
	public void onProcessFinished() {
		// An error from run is shown and nothing is rebuilt. After a mode 2 save, selectTab(1)
		// reloads both lists so the new favorite appears; mode 1 builds the screen from the fresh
		// cursors.
		if (getError() != null)
			LogUtils2.showError(this, "SOAPOlapHistory", getError(), true);
		else {
			try {
				switch(mode) {
				case 2: selectTab(1);
					break;
				default: buildLayout();
					break;
				}
			}
			catch(SQLException e1) {
				LogUtils2.showError(this, "SOAPOlapHistory", e1, true);
			}
		}
	}
	/**
	 * Wraps both cursors in adapters and places a new ChartFragment in a new frame. In the history
	 * cursor, seqno cells become HistoryRow and olap_favorite cells become FavoriteRow; the
	 * favorites cursor gets only HistoryRow on seqno, so it has no add-to-favorites cell. Each
	 * rebuild creates new adapters and a new fragment, which starts on the history adapter.
	 */
	private void buildLayout() throws SQLException {
		historyCursor.setViewMode(1);
		historyCursor.setUseCache(false);
		
		int idxSeqNo = historyCursor.getMetaInfo().getColumnIndex("seqno");
		historyCursor.setColumnOverride(idxSeqNo, new HistoryRow[] {new HistoryRow(historyCursor)});
		
		int idxFavorite = historyCursor.getMetaInfo().getColumnIndex("olap_favorite");
		historyCursor.setColumnOverride(idxFavorite, new FavoriteRow[] {new FavoriteRow(historyCursor)});
		historyAdapter = new ResultSetAdapter(app, this, historyCursor, false, false, false, false);
		
		favoritesCursor.setViewMode(1);
		favoritesCursor.setUseCache(false);
		int idxSeqNoFav = favoritesCursor.getMetaInfo().getColumnIndex("seqno");
		favoritesCursor.setColumnOverride(idxSeqNoFav, new HistoryRow[] {new HistoryRow(favoritesCursor)});
		favoritesAdapter = new ResultSetAdapter(app, this, favoritesCursor, false, false, false, false);
		
		//frame in linear
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		frameContainer = new FrameLayout(this);
		// The container needs this resource id because the fragment transaction below places the
		// fragment by that id.
		frameContainer.setId(R.id.olap_frame_container);
		layout.addView(frameContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			listFragment = new ChartFragment();
			ft.replace(R.id.olap_frame_container, listFragment);
			ft.commit();
		}

		//setup
		listFragment.setQuery(historyAdapter);
		setContentView(layout);
	}
	
	/**
	 * Cell placed on a seqno column. Its CharSequence and open methods are empty and resolveWith
	 * returns null; only openAt acts, and it uses the cursor given at construction.
	 */
	class HistoryRow implements ClickableItem {
		private ExtendedResultSet cursor;

		public HistoryRow(ExtendedResultSet cursor) {
			this.cursor = cursor;
		}

		@Override
		public char charAt(int index) {
			return 0;
		}

		@Override
		public int length() {
			return 0;
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return null;
		}

		@Override
		public ClickableItem resolveWith(ExtendedResultSet cursor, int column) {
			return null;
		}

		@Override
		public void open(Activity activity, String host) {
			
		}

		@Override
		public void openAt(Activity activity, String host, int row) {
			try {
				// Moves to the tapped row and reads the nine olap_* columns by name, then ends the
				// activity with them. On a SQL failure the trace is printed and the activity stays
				// open.
				cursor.absolute(row);
				
				ColumnMetadata meta = cursor.getMetaInfo();
				String cols = cursor.getString(meta.getColumnIndex("olap_cols"));
				String rows = cursor.getString(meta.getColumnIndex("olap_rows"));
				String schema = cursor.getString(meta.getColumnIndex("olap_schema"));
				String cube = cursor.getString(meta.getColumnIndex("olap_cube"));
				String filters = cursor.getString(meta.getColumnIndex("olap_filters"));
				String tGroups = cursor.getString(meta.getColumnIndex("olap_t_groups"));
				String tMeasures = cursor.getString(meta.getColumnIndex("olap_t_measures"));
				String tFunctions = cursor.getString(meta.getColumnIndex("olap_t_functions"));
				String sorters = cursor.getString(meta.getColumnIndex("olap_sorters"));
				finishWithResult(rows, cols, schema, cube, filters, tGroups, tMeasures, tFunctions, sorters);
			}
			catch(ExtendedSqlException e1) {
				e1.printStackTrace();
			}
			catch(SQLException e2) {
				e2.printStackTrace();
			}
		}
		
		/**
		 * Set by markVisited and never cleared, so a row stays visited for as long as the object
		 * lives.
		 */
		protected boolean dirty;
		@Override
		public void markVisited() {
			dirty=true;
		}

		@Override
		public boolean isVisited() {
			return (dirty);
		}
	}
	
	/**
	 * Cell placed on the olap_favorite column of the history cursor; only openAt acts, opening a
	 * dialog to label the tapped row.
	 */
	class FavoriteRow implements ClickableItem {
		final SOAPOlapHistoryActivity activity = SOAPOlapHistoryActivity.this;
		private ExtendedResultSet cursor;

		public FavoriteRow(ExtendedResultSet cursor) {
			this.cursor = cursor;
		}

		@Override
		public char charAt(int index) {
			return 0;
		}

		@Override
		public int length() {
			return 0;
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return null;
		}

		@Override
		public ClickableItem resolveWith(ExtendedResultSet cursor, int column) {
			return null;
		}

		@Override
		public void open(Activity activity, String host) {
			
		}

		@Override
		public void openAt(Activity activity, String host, int row) {
			try {
				cursor.absolute(row);
				AlertDialog.Builder builder;
				final AlertDialog alertDialog;
				final EditText input = new EditText(SOAPOlapHistoryActivity.this.activity);
				
				ColumnMetadata meta = cursor.getMetaInfo();
				// The row's seqno identifies which history entry the dialog buttons act on; each
				// listener receives this row, the input field and that number.
				final int seqNo = cursor.getInt(meta.getColumnIndex("seqno"));
				
				LinearLayout layout = new LinearLayout(SOAPOlapHistoryActivity.this.activity);
				layout.setPadding(10, 10, 10, 10);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				TextView text = new TextView(SOAPOlapHistoryActivity.this.activity); 
				text.setPadding(0, 10, 10, 10); 
				// getTextSize returns pixels, so setting the size in pixel units scales it by
				// exactly 1.3 without applying screen density a second time.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize()*(float)1.3); 
				text.setText("Query label:"); 
				layout.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				layout.addView(input);
				
				builder = new AlertDialog.Builder(SOAPOlapHistoryActivity.this.activity);
				// Not cancelable, so Back or a tap outside cannot dismiss it; only its three
				// buttons close it.
				alertDialog = builder.setTitle("Add query to favorites").setView(layout).setCancelable(false)
						.setPositiveButton("Ok", new ConfirmTextDialogListener(this, input, seqNo))
						.setNeutralButton("Ok, and shared query!", new SaveTextDialogListener(this, input, seqNo))
						.setNegativeButton("Cancel", new DismissDialogListener(this)).create();
				alertDialog.show();
			}
			catch(SQLException e1) {
				// A failed read prints the trace, and no dialog is shown because the failure comes
				// before show.
				e1.printStackTrace();
			}
		}
		
		protected boolean dirty;
		@Override
		public void markVisited() {
			dirty=true;
		}

		@Override
		public boolean isVisited() {
			return (dirty);
		}
	}
	

	/**
	 * Returns the query to the caller with result code 4 and extras named after the source
	 * columns, then closes this activity.
	 */
	private void finishWithResult(String rows,
			String cols, String schema, String cube, String filters, String tGroups, String tMeasures, String tFunctions,
			String sorters) {
		Intent intent = new Intent();
		intent.putExtra("olap_rows", rows);
		intent.putExtra("olap_cols", cols);
		intent.putExtra("olap_schema", schema);
		intent.putExtra("olap_cube", cube);
		intent.putExtra("olap_filters", filters);
		intent.putExtra("olap_t_groups", tGroups);
		intent.putExtra("olap_t_measures", tMeasures);
		intent.putExtra("olap_t_functions", tFunctions);
		intent.putExtra("olap_sorters", sorters);
		setResult(4, intent);
		finish();
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragTransaction) {
		// listFragment is null before the first buildLayout, so early selections are ignored;
		// after that, switching tabs only swaps the adapter and fetches nothing.
		ResultSetAdapter adapter = null;
		if (listFragment!=null) {
			if (((Integer)tab.getTag()) == 1)
				adapter = historyAdapter;
			else
				adapter = favoritesAdapter;
			listFragment.setQuery(adapter);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragTransaction) {
	}
}
