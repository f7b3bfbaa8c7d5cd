/*
 * Builds a screen that lists the tables the server offers for synchronization, shows one row per
 * table, and synchronizes them between the local SQLite database and the server over SOAP.
 * `runCommand` stores a command code, prepares the affected row and calls the base class's
 * `startProcess`. `run` then does the work for that code, and `onProcessFinished` routes the
 * result or error. A batch sync is a chain of `CMD_REFRESH` runs in which `advanceToNextTable`
 * moves `selectedIndex` one row further after each finish. `TableSyncItem` holds one table's
 * remote and local sync state, its log and its own views, `TableListAdapter` builds those items
 * from the server's table list and filters them, and `StatusFrame` switches a row between a
 * spinner and a status icon.
 */
package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.ProcessHost;
import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.font.ListViewUtils;
import talverix.android.font.NetworkUtils;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.jdbc.sqlite.AndroidResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.progress.ProgressListener;
import talverix.android.service.CronTaskManager;
import talverix.android.service.ServiceManager;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.util.DialogHelper;

import lombok.SneakyThrows;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;

/**
 * Activity that synchronizes tables between the local SQLite database and the
 * remote server over SOAP.
 */
public class SOAPAPPGetSyncTables extends BaseActivity implements SearchView.OnQueryTextListener {

	/**
	 * Command codes kept in `command`, which both `run` and `onProcessFinished` switch on. The
	 * view, schema, sync-info, delete and synchronize codes also serve as the item ids of the row
	 * context menu, so `onContextItemSelected` can switch on them directly.
	 */
	private final int CMD_LOAD_TABLES = 1;
	private final int CMD_REFRESH = 2;
	private final int CMD_VIEW_DATA = 4;
	private final int CMD_VIEW_SCHEMA = 5;
	private final int CMD_SYNC_INFO = 6;
	private final int CMD_DELETE_ROWS = 7;
	private final int CMD_SYNCHRONIZE = 8;
	/**
	 * Text colour of a row's title whenever `refreshStatus` finds a mismatch or an error.
	 */
	private final static int errorColor = Color.parseColor("#FF3300");
	private mainApplication app;
	private int command;
	private CronTaskManager cronTaskManager;
	DatabaseManager database;
	/**
	 * Set only when the intent carries a "tables" extra. When it is set, the adapter keeps only
	 * the listed tables (or every table if "*" is listed), and a batch sync starts as soon as the
	 * list has loaded. When it is null, every server table is shown and the user starts the sync
	 * from the menu.
	 */
	private List tableNames;
	/**
	 * Maps a table name to its client condition, built from the "conditions" extra by matching
	 * positions with the "tables" extra.
	 */
	private HashMap conditions;
	/**
	 * Position in the adapter's visible list of the table that the current or next command acts
	 * on.
	 */
	private int selectedIndex;
	private boolean debugMode;
	private TableListAdapter tableAdapter;
	ListView listView;
	Activity activity;
	/**
	 * Drives `onPrepareOptionsMenu`. While true, Refresh is shown and Start and the mode switch
	 * are hidden.
	 */
	private boolean started;
	/**
	 * In group mode, tables that have foreign keys are dropped from the list, and U/M uploads go
	 * through `uploadTableGroup`.
	 */
	private boolean groupMode;
	public int isTask;

	/**
	 * Launch the activity.
	 * 
	 * @param tableName
	 *            Table name.
	 */
	public static final void start(Activity caller, String tableName) {
		// Opens the screen for a single table with grouped mode off.
		startWithMode(caller, tableName, false);
	}

	/**
	 * Launch the activity.
	 * 
	 * @param tableName
	 *            Table name.
	 * @param groupedMode
	 *            Whether tables are synchronized in grouped mode.
	 */
	public static final void startWithMode(Activity caller, String tableName, boolean groupedMode) {
		// Because the "tables" extra is always set here, `tableNames` is never null in the started
		// activity, so it syncs the given table as soon as the list loads.
		Intent launcher = new Intent(caller, SOAPAPPGetSyncTables.class);
		launcher.putExtra("tables", new String[] { tableName });
		launcher.putExtra("sync_mode_group", groupedMode);
		caller.startActivity(launcher);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the menu holds a
		// search field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		app = (mainApplication) getApplicationContext();
		// Automatic sync is paused in `onPrepareOptionsMenu` and resumed in `onDestroy`, so the
		// scheduled sync and this screen don't run at the same time.
		cronTaskManager = ServiceManager.getInstance(getApplication()).getCronService();
		activity = this;
		if (getIntent() != null && getIntent().getExtras() != null) {
			isTask = getIntent().getExtras().getInt("is_task");
		} else {
			isTask = 0;
		}

		try {
			// Without a configured connection, a warning is shown and `onCreate` returns before
			// the action bar is set up and before the table list is requested.
			if (!app.ensureConnected()) {
				LogUtils2.showInfoDialog(this, this.getString(R.string.message_warning), this.getString(R.string.no_settings_defined),true);

				return;
			}
			database = app.getDatabase();
			// A debug level above zero adds the "Debug on" item in `onCreateOptionsMenu`.
			debugMode = app.getConnection().getDebugLevel() > 0;
			groupMode = getIntent().getBooleanExtra("sync_mode_group", false);
			// When true, confirming the summary dialog after a batch with no errors closes the
			// activity.
			finishDone = getIntent().getBooleanExtra("finish_done", false);

			// check if we are syncing specific tables
			if (getIntent().getExtras() != null) {
				// The two arrays are parallel. The condition for `tables[i]` is `conditions[i]`,
				// so a conditions array shorter than the tables array throws here. Without a
				// conditions array the map stays empty and every table gets a null condition.
				String tableNamesXX[] = getIntent().getExtras().getStringArray("tables");
				String conditionsXX[] = getIntent().getExtras().getStringArray("conditions");
				if (tableNamesXX != null) {
					tableNames = Arrays.asList(tableNamesXX);
					conditions = new HashMap();
					if (conditionsXX != null) {
						for (int i = 0; i < tableNames.size(); i++) {
							conditions.put(tableNames.get(i), conditionsXX[i]);
						}
					}
				}
			}
			// The network check comes after the extras are read, and it returns before any request
			// is made.
			if (!NetworkUtils.isConnectedOrConnecting(this)){
				LogUtils2.showInfoDialog(this, this.getString(R.string.message_warning), this.getString(R.string.network_error),true);
				return;
			}
		} catch (Exception ex) {
			LogUtils2.showError(this, "Unable to connect to database", ex, true);
		}
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.menu_root_synchronizer);
		// Fetches the table list. Its successful end in `onProcessFinished` builds the list view
		// and, if `tableNames` is set, starts the batch.
		runCommand(CMD_LOAD_TABLES);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the pause in `onPrepareOptionsMenu`. The string names the caller.
		cronTaskManager.resumeAutomaticSynchronization("SOAPAPPGetSyncTables.onDestroy");
	}

	@Override
	public void onStop() {
		super.onStop();
		sendBroadcast(new Intent("talverix.android.intent.action.CORE_CONFIG_CHANGED"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reaches the default handling only when no command is running. Otherwise
			// `canLeave` shows its confirmation dialog instead.
			return canLeave() && super.onKeyDown(keyCode, event);

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		MenuItem item1;
		MenuItem item2;
		MenuItem item3;
		// The search view is the action view of item 1. Each change of its text calls
		// `onQueryTextChange`, which filters the list.
		SearchView searchView = new SearchView(this); // Search mode to allow
														// textEdit in menu
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setOnQueryTextListener(this);
		// Menu item ids are 1 search, 2 refresh, 3 start sync, 4 mode switch and 5 debug, and
		// `onPrepareOptionsMenu` and `onOptionsItemSelected` look items up by these numbers.
		item = menu.add(0, 1, 0, "Search").setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setActionView(searchView);
		item2 = menu.add(0, 2, 0, R.string.menu_synctables_refresh).setIcon(R.drawable.ic_menu_sync_refresh);
		item3 = menu.add(0, 3, 0, R.string.menu_synctables_start).setIcon(R.drawable.ic_menu_sync_sync);
		if (debugMode) {
			item1 = menu.add(0, 5, 0, "Debug on").setIcon(R.drawable.ic_dialog_debug);
		} else {
			item1 = null;
		}
		if (item1 != null) {
			item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			item1.setVisible(true); // by default visible
		}
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 4, 0, "Mode group");
		item.setVisible(true);
		// Refresh and Start begin hidden, and `onPrepareOptionsMenu` decides whether they show.
		item2.setVisible(false);
		item3.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item2 = menu.findItem(2);
		MenuItem item3 = menu.findItem(3);
		MenuItem item4 = menu.findItem(4);
		// The mode item's title shows the current `groupMode`. Selecting it flips the mode.
		item4.setTitle(groupMode ? "Mode grouped" : "Mode ungrouped");
		// When specific tables were requested, the batch runs on its own, and Refresh and Start
		// keep the hidden state set in `onCreateOptionsMenu`.
		if (tableNames == null) { // only when no specific tables were requested
			if (started) {
				item2.setVisible(true);
				item3.setVisible(false);
				item4.setVisible(false);
			} else {
				item2.setVisible(false);
				// The pause is requested each time the menu is prepared while no batch has
				// started. Start and the mode switch appear only if it succeeds. Otherwise a toast
				// reports that automatic sync is running.
				if (cronTaskManager.pauseAutomaticSynchronization("SOAPAPPGetSyncTables.onPrepareMenuOptions")) {
					item2.setVisible(false);
					item3.setVisible(true);
					item4.setVisible(true);
				} else {
					item3.setVisible(false);
					item4.setVisible(false);
					DialogHelper.showToast(this, "Automatic sync is running");
				}
			}
		}
		// Returning false while a command runs keeps the menu from showing, so no second command
		// can start from it.
		return super.onPrepareOptionsMenu(menu) && !getController().isRunning();
	}

	// ******************************************************
	// * Search
	// ******************************************************
	@Override
	public boolean onQueryTextChange(String newText) {
		// The adapter may not exist yet if the list hasn't loaded, and then typing has no effect.
		if (tableAdapter != null) {
			tableAdapter.filter(newText);
			tableAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the search view's default handling. Filtering
		// already happens on each change.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The slide-out animation is applied only when leaving is allowed.
		if (canLeave()) {
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// refresh
			runCommand(CMD_LOAD_TABLES);
			started = false;
			break;
		case 3:
			// sync
			restartSync();
			started = true;
			break;
		case 4:
			// switch group
			groupMode = !groupMode;
			invalidateOptionsMenu();
			runCommand(CMD_LOAD_TABLES);
			started = false;
			break;
		case android.R.id.home:
			// app icon in action bar clicked; go back
			this.onBackPressed();
			started = true;
			break;
		default:
			break;
		}
		// Returns false for every item, including the ones handled here.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu gets no entries while a command runs.
		if (!getController().isRunning()) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			menu.setHeaderTitle(tableAdapter.getTableName(position));
			// `hasError` returns `tableCreated`, so view data, view schema, sync info and delete
			// are offered only for tables that exist locally, and only when no specific table list
			// was requested. Delete also needs the "sqlite" role.
			if (tableAdapter.hasError(position) && tableNames == null) {
				menu.add(0, CMD_VIEW_DATA, 0, "View table data");
				menu.add(0, CMD_VIEW_SCHEMA, 0, "View table schema");
				menu.add(0, CMD_SYNC_INFO, 0, "View sync info");
				if (app.getPolicy().hasRole("sqlite")) {
					menu.add(0, CMD_DELETE_ROWS, 0, "Delete table rows");
				}
			}
			menu.add(0, CMD_SYNCHRONIZE, 0, "Synchronize");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String tableNameXX = null;
		DBMemoryResultSet parameters;
		// `info.position` is a position in the filtered list.
		int pos = info.position;
		try {
			tableNameXX = tableAdapter.getTableName(pos);
			// Clearing the filter makes the visible list the full list, and the table is found
			// again by name so `pos` matches the rows now shown. For example, under filter "ord"
			// the table "orders" may sit at visible position 0 and full index 5, so `pos` becomes
			// 5.
			tableAdapter.filter("");
			tableAdapter.notifyDataSetChanged();
			pos = tableAdapter.indexOfTable(tableNameXX);
			// Scrolls one row past the table, capped at the last row, so the row stays in view.
			listView.smoothScrollToPosition(Math.min(pos + 1, tableAdapter.getCount() - 1));
			switch (item.getItemId()) {
			case CMD_VIEW_DATA:
				DialogHelper.showToast(this, "Rendering " + tableNameXX);
				AndroidResultSet resultSet = database.queryRows(tableNameXX, true, null);
				RenderResultSetActivityOfResultSet.launch(activity, resultSet, tableNameXX);
				break;
			case CMD_VIEW_SCHEMA:
				DialogHelper.showToast(this, "Rendering " + tableNameXX);
				// The `1=0` condition selects no rows, so only the column metadata is used and
				// rendered as the schema.
				parameters = database.queryWhere(tableNameXX, "1=0", true).getMetaInfo().toResultSet();
				RenderResultSetActivityOfResultSet.launch(activity, parameters, tableNameXX);
				break;
			case CMD_SYNC_INFO:
				// `buildParameters` waits on the item's lock, so this blocks while that table is
				// loading or syncing.
				parameters = tableAdapter.getSyncInfo(pos).buildParameters();
				RenderResultSetActivityOfResultSet.launch(activity, parameters, tableNameXX);
				break;
			case CMD_DELETE_ROWS:
				DialogHelper.showToast(this, "Deleting " + tableNameXX);
				// The index is stored before `runCommand`, because `run` and `onProcessFinished`
				// read `selectedIndex`. `run` calls `countRows`, which deletes every local row of
				// the table.
				selectedIndex = pos;
				runCommand(CMD_DELETE_ROWS);
				break;
			case CMD_SYNCHRONIZE:
				DialogHelper.showToast(this, "Synchroizing " + tableNameXX);
				selectedIndex = pos;
				runCommand(CMD_SYNCHRONIZE);
				break;
			default:
				return super.onContextItemSelected(item);
			}

		} catch (Exception ex) {
			// Errors are shown without closing the activity, and the item still counts as handled.
			LogUtils2.showError(activity, "onContextItemSelected", ex, false);
		}
		return true;
	}

	@Override
	public void run() {
		HashMap localTableCounts;
		ExtendedResultSet tmpResult = null;
		SqlResponseParser response;

		try {
			switch (command) {
			case CMD_REFRESH:
			case CMD_SYNCHRONIZE:
				// `REFRESH` and `SYNCHRONIZE` do the same work. They differ only in
				// `onProcessFinished`, where `REFRESH` moves on to the next table.
				tableAdapter.getSyncInfo(selectedIndex).synchronize(this);
				break;
			case CMD_LOAD_TABLES:
				// Local row counts per table are sent to the server, and they are also handed to
				// the adapter so that each item starts with its local count, or -1 if the table is
				// missing.
				localTableCounts = database.getTableCounts();
				response = new SoapServerClient(app, this.getListener()).getSyncTables(localTableCounts);
				// A missing response is turned into an error, so `onProcessFinished` shows it like
				// any other failure.
				if (response == null)
					throw new Exception("No response received, maybe cron is running");
				tmpResult = response.getResult();
				// Rows for tables with foreign keys are deleted from the server result before the
				// adapter is built. The adapter rewinds the result with `beforeFirst`, so the
				// cursor left at the end by this loop does no harm.
				if (groupMode) {
					ArrayList tablesWithForeignKeys = database.getForeignKeyTables();
					while (tmpResult.next()) {
						if (tablesWithForeignKeys.contains(tmpResult.getString("table_name"))) {
							tmpResult.deleteRow();
						}
					}
				}
				tableAdapter = new TableListAdapter(getListener(), tmpResult, localTableCounts);
				break;
			case CMD_DELETE_ROWS:
				tableAdapter.getSyncInfo(selectedIndex).countRows();
				break;
			default:
				throw new IllegalArgumentException("Invalid command " + command);
			}
		} catch (Throwable err) {
			LogUtils2.log("E", this, "onPostExecute", "Error running sync command [" + command + "]", err);
			setError(err);
		} finally {
			endProcess();
		}
	}

	@Override
	public void onProcessFinished() {
		// A close confirmed in `canLeave` is honoured only here, after the running command has
		// ended, and it takes precedence over any result handling.
		if (finishRequested) {
			finish();
			return;
		}

		Throwable err = getError();
		if (err != null) {
			switch (command) {
			case CMD_LOAD_TABLES:
				this.invalidateOptionsMenu();
				LogUtils2.showError(this, "getting tables", err, true);
				break;
			case CMD_REFRESH:
				// In a batch, a failed table is marked on its row and the batch moves on, so one
				// error does not stop the rest. The final dialog counts the failures.
				tableAdapter.getSyncInfo(selectedIndex).postError(err);
				advanceToNextTable();
				break;
			case CMD_DELETE_ROWS:
				tableAdapter.getSyncInfo(selectedIndex).postError(err);
				break;
			case CMD_SYNCHRONIZE:
				tableAdapter.getSyncInfo(selectedIndex).postError(err);
				break;
			default:
				this.invalidateOptionsMenu();
				LogUtils2.showError(this, "running command " + command, err, true);
				break;
			}
		} else
			switch (command) {
			case CMD_LOAD_TABLES:
				// The list view is created only after a successful load, because `showList` needs
				// the new adapter.
				showList();
				if (tableNames != null) {
					// With a requested table list, the batch starts here at `selectedIndex`, which
					// is still 0 from the field default.
					runCommand(CMD_REFRESH);
				}
				break;
			case CMD_REFRESH:
				// Shows the elapsed time of the command that just ended before the batch moves on.
				tableAdapter.getSyncInfo(selectedIndex)
						.postMessage(LogUtils2.formatDuration(getController().getElapsedTime()));
				advanceToNextTable();
				break;
			case CMD_DELETE_ROWS:
				tableAdapter.getSyncInfo(selectedIndex)
						.postMessage(LogUtils2.formatDuration(getController().getElapsedTime()));
				break;
			case CMD_SYNCHRONIZE:
				tableAdapter.getSyncInfo(selectedIndex)
						.postMessage(LogUtils2.formatDuration(getController().getElapsedTime()));
				break;
			default:
				// Any other code means `command` was changed to an unknown value between `run` and
				// here.
				throw new IllegalArgumentException("Invalid command " + command);
			}
		// Recomputes the menu now that `isRunning` is false, so the hidden items can return.
		invalidateOptionsMenu();
	}

	private void runCommand(int cmdType) {
		// The command must be stored before `startProcess`, because `run` and `onProcessFinished`
		// switch on it.
		this.command = cmdType;
		switch (this.command) {
		case CMD_LOAD_TABLES:
			getListener().updateMessage(app.getConnectionInfo(),
					getString(R.string.synctables_getting_tables));
			break;
		case CMD_REFRESH:
		case CMD_SYNCHRONIZE:
			// An empty visible list shows a warning and returns before `startProcess`, so no
			// process starts and no finish callback follows.
			if (tableAdapter.getCount() == 0) {
				LogUtils2.showInfoDialog(activity, "Warning", "No tables to synchronize", true);
				return;
			}
			TableSyncItem sync = tableAdapter.getSyncInfo(selectedIndex);
			sync.resetProgress();
			sync.showConnecting();
			// Binds the controller's progress output to this row's own progress bar and status
			// text.
			getController().showInlineProgress(sync.getProgressBar(), sync.getStatusView());
			break;
		case CMD_DELETE_ROWS:
			tableAdapter.getSyncInfo(selectedIndex).showMessage("Deleting ...");
			break;
		default:
			break;
		}
		// The menu is recomputed after the start so that `onPrepareOptionsMenu` sees the running
		// process and hides it.
		startProcess();
		invalidateOptionsMenu();
	}

	private void restartSync() {
		// Does nothing until the table list has loaded and the list view exists.
		if (tableAdapter == null || listView == null) {
			return;
		}
		listView.setSelection(0);
		selectedIndex = 0;
		tableAdapter.notifyDataSetChanged();
		runCommand(CMD_REFRESH);

	}

	/**
	 * Set by the OK button of `canLeave`'s dialog and read when the running command finishes.
	 */
	boolean finishRequested;

	private void advanceToNextTable() {
		tableAdapter.notifyDataSetChanged();
		// While rows remain, the index moves one step and the next `CMD_REFRESH` starts. The last
		// row ends the batch with a summary.
		if (selectedIndex < tableAdapter.getCount() - 1) {
			LogUtils2.logDebug(this, "__nextTable",
					"Need to sync [" + (selectedIndex + 1) + "/" + tableAdapter.getCount() + "]");
			selectedIndex++;
			// Scrolls only when the next row is off screen, aiming two rows further so upcoming
			// rows are visible, capped at the last row. For example, with 10 rows and index 9, it
			// scrolls to min(11, 9) = 9.
			if (listView.getFirstVisiblePosition() > selectedIndex
					|| listView.getLastVisiblePosition() < selectedIndex) {
				listView.smoothScrollToPosition(Math.min(selectedIndex + 2,
						tableAdapter.getCount() - 1));
			}
			runCommand(CMD_REFRESH);
		} else {
			LogUtils2.logDebug(this, "__nextTable", "Finish [" + (selectedIndex + 1) + "/"
					+ tableAdapter.getCount() + "]");
			// no more tables
			int i, errors, firstErrorTable = -1, totalErrors = 0;
			// Sums the errors of every row and remembers the first failing position. For example,
			// error counts [0, 2, 0, 1] give `firstErrorTable` 1 and `totalErrors` 3, which is
			// reported as "3  errors".
			for (i = 0; i < tableAdapter.getCount(); i++) {
				errors = tableAdapter.getSyncInfo(i).getErrorCount();
				if (firstErrorTable < 0 && errors != 0) {
					firstErrorTable = i;
				}
				totalErrors += errors;
			}
			{
				AlertDialog.Builder builder;
				if (totalErrors > 0) {
					builder = new AlertDialog.Builder(activity);
					String message = "Synchronization finished with " + totalErrors + "  error"
							+ (totalErrors > 1 ? "s" : "");
					// A final copy so that the click listener can capture it. OK scrolls the list
					// to the first failing row.
					final int tableToShow = firstErrorTable;
					builder.setMessage(message).setCancelable(false)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									if (tableToShow >= 0) {
										listView.setSelection(tableToShow);
									}
								}
							});
					AlertDialog errorDialog = builder.create();
					errorDialog.show();
				} else {
					builder = new AlertDialog.Builder(activity);
					builder.setMessage("Synchronization finished").setCancelable(false)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									// Closes the screen only when the "finish_done" extra asked
									// for it.
									if (finishDone) {
										finish();
									}
								}
							});
					AlertDialog errorDialog = builder.create();
					errorDialog.show();
				}

			}

		}
	}

	private void showList() {
		// The subtitle shows the adapter's `sync_rule@sync_dbms` key followed by the connection
		// info.
		this.getActionBar().setSubtitle(tableAdapter.getSourceKey() + " - " + app.getConnectionInfo());
		// Each successful load replaces the content with a new list view, which registers its own
		// context menu.
		listView = new ListView(this);
		listView.setAdapter(tableAdapter);
		registerForContextMenu(listView);
		this.setContentView(listView);
	}

	/**
	 * While a command runs, back is refused and a dialog is shown instead. Pressing OK only sets
	 * `finishRequested`. Closing happens in `onProcessFinished`.
	 */
	private boolean canLeave() {
		if (getController().isRunning()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Stop synchronization ?");
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					finishRequested = true;
				}
			});
			builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					finishRequested = false;
				}
			});
			builder.show();

			// Returning false tells both back handlers to stay. The dialog's OK only records the
			// request.
			return false;
		} else {
			return true;
		}
	}

	/**
	 * From the "finish_done" extra, and read only by the no-error summary dialog.
	 */
	boolean finishDone = false;
	// set once the user cancels, so a second click sends no second cancel
	boolean cancelled;

	/**
	 * Holds the sync state of one table. The remote parameters come from the server's row, and the
	 * local state is read from the database. It also keeps the counts and log of the last run, and
	 * the views that show it. The adapter places these same view instances in whichever list row
	 * shows the item. `lock` has one permit and serializes the deferred local load, `synchronize`
	 * and `buildParameters`.
	 */
	class TableSyncItem {

		String tableName;

		// server
		private String remoteDbms;
		/**
		 * The icon code reads "D" as download, "N" as neutral, "M" as merge and anything else as
		 * upload, and `synchronize` branches on the same letters.
		 */
		private String mode;
		private String remoteMd5;
		private String remotePk;
		private String lastModifiedColumn;
		private String downloadCondition;
		private String uploadCondition;
		private String deleteCondition;
		private Date fullResyncDate;
		/**
		 * True when the download condition contains a `$` variable other than `$USER`. Such tables
		 * skip the D/M download step.
		 */
		private boolean hasVariables;
		private String clientCondition;

		// local
		String localDbms;
		String localPk;
		String localMd5;
		int localRows;
		/**
		 * Last sync time from the sync log. Zero or less is shown as "Never".
		 */
		long localDate;
		/**
		 * True only when both the local DBMS and the local MD5 are known. When false,
		 * `synchronize` takes the complete-download path.
		 */
		boolean tableCreated;
		/**
		 * Shown in place of the status text when it is not null. The local load clears it.
		 */
		String localError;
		Throwable error;
		/**
		 * Raised once by each `postError` and reset by `postMessage`. The end-of-batch summary
		 * reads it.
		 */
		int errorCount;
		/**
		 * Name of the renamed old table whose rows `synchronize` copies back after a complete
		 * download. `needsFullResync` sets it only when the data should be kept.
		 */
		private String backupTable;
		/**
		 * Marks the last run as a complete download, and `postMessage` then adds "
		 * NOTE:ResyncFull".
		 */
		boolean resyncing;

		// results of the last operation
		int uploadedRows;
		int deletedRows;
		int downloadedRows;
		/**
		 * Replaced at the start of each sync and shown when the status frame is tapped.
		 */
		StringBuffer log = new StringBuffer();
		Semaphore lock = new Semaphore(1);

		@Override
		public String toString() {
			return " m_table_name = " + tableName + "\n" + " m_table_dbms = " + remoteDbms + "\n"
					+ " m_table_mode = " + mode + "\n" + " m_table_md5  = " + remoteMd5 + "\n"
					+ " m_table_column_pk = " + remotePk + "\n" + " m_table_column_lastmodified = "
					+ lastModifiedColumn + "\n" + " m_table_cond_download = " + downloadCondition + "\n"
					+ " m_table_cond_upload = " + uploadCondition + "\n" + " m_table_cond_delete = "
					+ deleteCondition + "\n" + " m_table_date_fullresync = " + fullResyncDate + "\n"
					+ " m_table_cond_hasvars = " + hasVariables + "\n" + " m_client_cond = "
					+ clientCondition;
		}

		public DBMemoryResultSet buildParameters() throws InterruptedException {
			try {
				// Taking the lock keeps this from reading fields halfway through a local load or a
				// sync, and it may wait until they end.
				this.lock.acquire();
				ArrayList data = new ArrayList();
				data.add(new Object[] { "table_name", tableName });
				data.add(new Object[] { "table_mode", mode });
				data.add(new Object[] { "table_dbms", remoteDbms });
				data.add(new Object[] { "local_dbms", localDbms });
				data.add(new Object[] { "table_md5", remoteMd5 });
				data.add(new Object[] { "local_md5", localMd5 });
				data.add(new Object[] { "table_column_pk", remotePk });
				data.add(new Object[] { "local_column_pk", localPk });
				data.add(new Object[] { "table_column_lastmodified", lastModifiedColumn });
				data.add(new Object[] { "table_condition_download", downloadCondition });
				data.add(new Object[] { "table_condition_upload", uploadCondition });
				data.add(new Object[] { "table_condition_delete", deleteCondition });
				data.add(new Object[] { "table_date_fullresync", fullResyncDate });
				data.add(new Object[] { "local_rows", localRows });
				data.add(new Object[] { "local_date", localDate });
				data.add(new Object[] { "local_table_created", tableCreated });
				data.add(new Object[] { "local_error", localError });
				// Each entry becomes one row of a two-column parameter/value result set that the
				// renderer shows.
				return new DBMemoryResultSet(new String[] { "parameter", "value" }, new int[] { 1, 1 }, data);
			} finally {
				this.lock.release();
			}
		}

		/**
		 * Reads the remote fields from the current row of `tableList`, so the caller must have the
		 * cursor on this table's row. `nullIfBlank` turns blank values into null, which is what
		 * the later null checks test.
		 */
		public TableSyncItem(String tableName, ExtendedResultSet tableList, final int localRows, String clientCondition) throws SQLException {
			this.tableName = tableName;
			this.remoteDbms = tableList.getString("table_dbms");
			this.mode = tableList.getString("table_mode");
			this.remoteMd5 = tableList.getString("table_md5");
			this.remotePk = StringUtils.nullIfBlank(tableList.getString("table_column_pk"));
			this.lastModifiedColumn = StringUtils.nullIfBlank(tableList.getString("table_column_lastmodified"));
			this.downloadCondition = StringUtils.nullIfBlank(tableList.getString("table_condition_download"));
			this.uploadCondition = StringUtils.nullIfBlank(tableList.getString("table_condition_upload"));
			this.deleteCondition = StringUtils.nullIfBlank(tableList.getString("table_condition_delete"));
			this.fullResyncDate = tableList.getDate("table_date_fullresync");
			// Checked before the client condition is merged, and only on the download condition.
			this.hasVariables = hasVariables(this.downloadCondition);
			this.clientCondition = clientCondition;
			// The client condition is ANDed onto the upload and delete conditions only in modes U
			// and M. For example, upload `a=1` plus client `b=2` gives `(a=1) AND (b=2)`. The download
			// condition is left as is, and the client condition is passed to `downloadTable`
			// separately.
			if (clientCondition != null && ("U".equals(mode) || "M".equals(mode))) {
				if (uploadCondition != null) {
					this.uploadCondition = "(" + this.uploadCondition + ") AND (" + clientCondition + ")";
				} else {
					this.uploadCondition = clientCondition;
				}
				if (this.deleteCondition != null) {
					this.deleteCondition = "(" + this.deleteCondition + ") AND (" + clientCondition + ")";
				} else {
					this.deleteCondition = clientCondition;
				}
			}
			// Each item creates and owns its views. The generated ids let the `RelativeLayout`
			// rules in `getView` refer to them.
			progressBar = new TrackingProgressBar(this, activity, null, android.R.attr.progressBarStyleHorizontal,
					SOAPAPPGetSyncTables.this);
			modeIcon = new ImageView(activity);
			statusFrame = new StatusFrame(activity);
			titleView = new TextView(activity);
			statusView = new TextView(activity);
			rowsView = new TextView(activity);
			dateView = new TextView(activity);
			progressBar.setId(ListViewUtils.generateViewId());
			modeIcon.setId(ListViewUtils.generateViewId());
			statusFrame.setId(ListViewUtils.generateViewId());
			titleView.setId(ListViewUtils.generateViewId());
			statusView.setId(ListViewUtils.generateViewId());
			rowsView.setId(ListViewUtils.generateViewId());
			dateView.setId(ListViewUtils.generateViewId());
			// Converts 10 dp and 2 dp to pixels for this screen's density.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics());
			int paddingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
					getResources().getDisplayMetrics());
			statusFrame.setPadding(padding, padding, padding, 0);
			rowsView.setGravity(Gravity.CENTER);
			dateView.setGravity(Gravity.CENTER);
			titleView.setPadding(padding, paddingSmall, paddingSmall, paddingSmall);
			statusView.setPadding(padding, paddingSmall, paddingSmall, paddingSmall);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if ("D".equals(mode)) {
				// download
				modeIcon.setImageResource(R.drawable.ic_list_sqlite_sync_type_download);
			} else if ("N".equals(mode)) {
				// neutral
				modeIcon.setImageResource(R.drawable.ic_list_sqlite_sync_type_neutral);
			} else if ("M".equals(mode)) {
				// merge
				modeIcon.setImageResource(R.drawable.ic_list_sqlite_sync_type_merge);
			} else {
				// upload
				modeIcon.setImageResource(R.drawable.ic_list_sqlite_sync_type_upload);
			}
			statusFrame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// show the log of the last synchronization
					new AlertDialog.Builder(activity).setTitle(TableSyncItem.this.tableName)
							.setMessage(log.toString()).setPositiveButton(R.string.action_ok, null).show();
				}
			});
			progressBar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogHelper.showToast(activity, statusView.getText().toString());
				}
			});
			// Replaces the padding set on the status frame earlier in this constructor.
			statusFrame.setPadding(0, paddingSmall, paddingSmall, 0);
			resetProgress();
			// `runInBackground` runs the runnable on the UI thread, so the local metadata is read
			// there and `refreshStatus` can touch views directly. Any failure is kept in `error`
			// and shown in the row. The lock is taken here and released by the load, so a sync
			// started before the load has run waits for the table's local state.
			lock.acquireUninterruptibly();
			runInBackground(new Runnable() {
				public void run() {
					try {
						TableSyncItem.this.loadLocalState(localRows);
						TableSyncItem.this.localError = null;
						TableSyncItem.this.error = null;
					} catch (Throwable err) {
						TableSyncItem.this.error = err;
					} finally {
						lock.release();
					}
					refreshStatus();
				}
			});
		}

		private boolean hasVariables(String value) {
			// Splits on spaces, `=`, parentheses, arithmetic signs, brackets and whitespace. For
			// example, "id = $USER AND zone=$ZONE" yields the tokens "$USER", which is ignored
			// case-insensitively, and "$ZONE", which returns true. A quoted "'$X'" starts with a
			// quote and does not count.
			if (value != null) {
				StringTokenizer tokenizer = new StringTokenizer(value, " =()+-*\\[]\t\r\n");
				String token;
				while (tokenizer.hasMoreTokens()) {
					token = tokenizer.nextToken();
					if (token.startsWith("$") && !token.equalsIgnoreCase("$USER")) {
						LogUtils2.logDebug(this, "__hasVars", "Condition " + value
								+ " has variable " + token);
						return true;
					}
				}
				return false;
			} else {
				return false;
			}

		}

		@SneakyThrows
		private boolean needsFullResync() {
			// Called only when the table exists locally. A mismatch in MD5, DBMS or primary key
			// logs the first cause in that order. MD5 and primary-key changes mark the old data
			// for copying, and a DBMS change does not.
			if (!isMd5Same() || !isDatabaseSame() || !isPrimaryKeySame()) {
				log.append("Full resync cause ");
				boolean shouldCopyData = false;
				if (!isMd5Same()) {
					log.append("MD5 changed\n");
					log.append("local  md5.: " + localMd5 + "\n");
					log.append("remote  md5" + ": " + remoteMd5 + "\n");
					shouldCopyData = true;
				} else if (!isDatabaseSame()) {
					if (localDbms == null) {
						log.append("Remote database set to " + remoteDbms
								+ " with no previous sync information\n");
					} else {
						log.append("Remote database changed from " + localDbms + " to "
								+ remoteDbms + "\n");
					}
				} else {
					log.append("Primary key changed from " + localPk + " to " + remotePk + "\n");
					shouldCopyData = true;
				}
				// Outside download mode, a table with local rows is kept. Its indexes are dropped,
				// and it is renamed to `<table>_<localMd5>`, for example "orders_abc", replacing
				// any older copy of that name. In every other case the table is dropped.
				if (!this.mode.equals("D") && localRows > 0) {
					ExtendedResultSet rs = database.getIndexList(tableName);
					String tmpTableRename;
					if (rs != null) {
						while (rs.next()) {
							executeSql("DROP INDEX " + rs.getString("name"));
						}
						rs.close();
					}
					tmpTableRename = tableName + "_" + getLocalMd5();
					executeSql("DROP TABLE IF EXISTS " + tmpTableRename);
					executeSql("ALTER TABLE " + tableName + " RENAME TO " + tmpTableRename);
					log.append("Table renamed to " + tmpTableRename + " cause contains "
							+ localRows + " row(s)\n");
					if (shouldCopyData) {
						log.append("Existing data in old table will be copied: " + tmpTableRename
								+ "->" + tableName + "\n");
						backupTable = tmpTableRename;
					} else {
						log.append("Existing data in old table " + tmpTableRename
								+ " will not be copied to " + tableName + " cause database changed\n");
					}
				} else {
					executeSql("DROP TABLE " + tableName);
					log.append("Table droped cause md5 or db is not valid\n");
				}

				// `synchronize` then clears `tableCreated`, so the table is downloaded in full.
				return true; // table not synchronized, needs full sync
			}
			return false;
		}

		private void executeSql(String sql) {
			// Each statement appears as the current status and is added to the table's log.
			getListener().showStatus("", sql);
			database.execute(sql);
			log.append("executeSQL:\n");
			log.append(sql + "\n");
		}

		public boolean isDatabaseSame() {
			// A table never synced has no local DBMS, and it counts as changed.
			if (localDbms != null) {
				return localDbms.equals(remoteDbms);
			} else {
				return false;
			}
		}

		public boolean isPrimaryKeySame() {
			// Both keys null counts as the same key.
			if (localPk != null) {
				return localPk.equals(remotePk);
			} else {
				// no local primary key: same only if the remote has none either
				return remotePk == null;
			}
		}

		public boolean isMd5Same() {
			// A missing local MD5 always counts as a mismatch.
			if (localMd5 != null) {
				return localMd5.equals(remoteMd5);
			} else {
				return false;
			}
		}

		public String getLocalDbms() {
			return localDbms;
		}

		public String getRemoteDbms() {
			return remoteDbms;
		}

		public String getTableName() {
			return tableName;
		}

		public int getRowCount() {
			return localRows;
		}

		public String getLocalMd5() {
			return localMd5;
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		public ImageView getModeIcon() {
			return modeIcon;
		}

		public StatusFrame getStatusFrame() {
			return statusFrame;
		}

		public TextView getTitleView() {
			return titleView;
		}

		public TextView getStatusView() {
			return statusView;
		}

		public TextView getRowsView() {
			return rowsView;
		}

		public TextView getDateView() {
			return dateView;
		}

		ProgressBar progressBar;
		private ImageView modeIcon;
		StatusFrame statusFrame;
		private TextView titleView;
		TextView statusView;
		TextView rowsView;
		private TextView dateView;
		// optional text beside the progress bar; TrackingProgressBar mirrors the progress into it
		TextView progressText;

		// runs the runnable on the UI thread once the background task completes
		public void runInBackground(final Runnable runnable) {
			// The background step does no work. Its only effect is to defer the runnable until
			// after the current code has returned.
			new AsyncTask<Void, Void, Boolean>() {
				protected Boolean doInBackground(final Void... unused) {
					return true;
				}

				protected void onPostExecute(Boolean result) {
					runnable.run();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// deletes all local rows; the number of deleted rows is kept
		public void countRows() {
			uploadedRows = 0;
			// The rows are counted before the delete, so `deletedRows` reports how many were
			// removed.
			deletedRows = database.getRowCount(tableName, (String) null, (String[]) null);
			executeSql("DELETE FROM " + tableName);
			downloadedRows = 0;
		}

		public void showConnecting() {
			statusFrame.showProgress();
			statusView.setText("Connecting ...");
		}

		@SneakyThrows
		public void synchronize(ProcessHost host) {
			// The lock is held for the whole sync. `buildParameters` waits until it is
			// released, and the sync waits for the deferred local-state load.
			lock.acquire();
			// A fresh log for each run is handed to the controller so its progress output goes
			// into the log. The `finally` block detaches it again.
			log = new StringBuffer();
			host.getController().setLog(log);
			try {
				int uploadedCount = 0, deletedCount = 0, downloadedCount = 0;
				// `localRows` is -1 when the table is missing locally, so the `rows > 0` checks
				// below treat that case as empty.
				long rows = getRowCount();
				LogUtils2.logDebug(this, "synchronize", "Synchronizing [" + tableName + "]" + " key-column "
						+ remotePk + " mode " + mode + " having " + rows + " row(s)");
				Date syncFromTimeStamp;
				SoapServerClient client = new SoapServerClient(app, host.getListener());
				setResyncing(false);
				// `needsFullResync` may rename or drop the local table. Clearing `tableCreated`
				// then sends the run down the complete-download path.
				if (tableCreated && needsFullResync()) {
					tableCreated = false;
				}
				if (tableCreated) {
					log.append("Processing table in mode " + mode + "\n");
					if (this.mode.equals("U") || this.mode.equals("M")) {
						// upload is enabled, if has rows upload them
						if (rows > 0) {
							// The flag passed to the client is true only in mode "U".
							boolean mergeMode = mode.equals("U");
							// A group upload logs the returned counts map, but the uploaded and
							// deleted counters stay 0.
							if (groupMode) {
								String uploadCondition = this.uploadCondition;
								HashMap uploadedCounts = client.uploadTableGroup(remoteDbms,
										tableName, uploadCondition, false, mergeMode);
								log.append("Uploaded " + uploadedCounts
										+ " row(s) from table using condition rule "
										+ "[" + uploadCondition + "]\n");
								uploadedCount = 0;
								deletedCount = 0;
							} else {
								int[] uploadAndDeleteCount = client.uploadAndDeleteTable(
										remoteDbms, tableName, this.uploadCondition,
										deleteCondition, false, mergeMode);
								// The client returns `[uploaded, deleted]`.
								uploadedCount = uploadAndDeleteCount[0];
								deletedCount = uploadAndDeleteCount[1];
								log.append("Uploaded " + uploadedCount
										+ " row(s) from table using condition rule "
										+ "[" + this.uploadCondition + "]\n");
								log.append("Deleted  " + deletedCount
										+ " row(s) from table using condition rule "
										+ "[" + (deleteCondition != null ? deleteCondition : this.uploadCondition)
										+ "]\n");
							}
						} else {
							log.append("No rows to upload\n");
						}
						log.append("-----------------------------------------\n");
					}
					if (this.mode.equals("D") || this.mode.equals("M")) {
						do {// fake loop to make it clear that "break" here exits from
							// this if chain not from whole method
							if (hasVariables) {
								log.append("Synchronizing type '" + this.mode
										+ "' ignored cause requires variables\n");
								break;
							} else if (lastModifiedColumn == null && rows > 0) {
								log.append("Synchronizing type '" + this.mode
										+ "' ignored cause local table contains " + rows
										+ " row(s)" + " and "
										+ "have no timestamp key column\n");
								break;
							}
							// With local rows, only rows newer than the last sync time are
							// requested. An empty table gets a null timestamp, which means a
							// complete download.
							if (rows > 0) {
								syncFromTimeStamp = new Date(
										database.getSyncLog().getLastSyncTime(tableName));
								log.append("Partial sync using condition: " + lastModifiedColumn
										+ " > " + syncFromTimeStamp + "\n");
							} else {
								syncFromTimeStamp = null;
								log.append("Complete sync cause: no rows in local table\n");
							}
							HashMap optionalInputParameters = new HashMap();
							int[] counts = client.downloadTable(remoteDbms, tableName, mode,
									deleteCondition != null, clientCondition, remoteMd5,
									remotePk, syncFromTimeStamp, optionalInputParameters);
							// For downloads the client returns `[deleted, downloaded]`.
							deletedCount = counts[0];
							downloadedCount = counts[1];
							break;

						} while (false);
						log.append("-----------------------------------------\n");
					}
					// Neutral mode always requests a complete download and keeps only the
					// downloaded count.
					if (this.mode.equals("N")) {
						log.append("Synchronizing type '" + this.mode + "'\n");
						Date syncFrom = null;
						HashMap optionalInputParameters = new HashMap();
						int[] counts = client.downloadTable(remoteDbms, tableName, mode,
								deleteCondition != null, clientCondition, remoteMd5,
								remotePk, syncFrom, optionalInputParameters);
						downloadedCount = counts[1];
						log.append("-----------------------------------------\n");
					}
				} else {
					// Reached when the table is missing locally or `needsFullResync` has just
					// renamed or dropped it. Everything is downloaded, and any backup is copied
					// back, dropped and then uploaded again in U/M mode if the table had rows
					// before.
					log.append("Complete synchronizing type '" + this.mode + "'\n");
					log.append("Condition: table not in local db (or renamed as md5 changed)\n");
					Date syncFrom = null;
					HashMap optionalInputParameters = new HashMap();
					int[] counts = client.downloadTable(remoteDbms, tableName, mode,
							deleteCondition != null, clientCondition, remoteMd5,
							remotePk, syncFrom, optionalInputParameters);
					downloadedCount = counts[1];
					setResyncing(true);
					if (backupTable != null) {
						// move old data to the new table
						log.append("Trying to copy from " + backupTable + " to " + tableName);
						database.copyTable(backupTable, tableName);
						executeSql("DROP TABLE " + backupTable);
						log.append("Dropped " + backupTable);
						// `rows` still holds the count from before the rename, which is what
						// decides whether the restored rows are uploaded.
						if (rows > 0 && (this.mode.equals("U") || this.mode.equals("M"))) {
							// upload old data
							boolean mergeMode = mode.equals("U");
							int[] uploadAndDeleteCount = client.uploadAndDeleteTable(remoteDbms,
									tableName, uploadCondition, deleteCondition, false, mergeMode);
							uploadedCount = uploadAndDeleteCount[0];
							deletedCount = uploadAndDeleteCount[1];
						}
					}
					log.append("-----------------------------------------\n");
				}
				setCounts(uploadedCount, deletedCount, downloadedCount);
				// reload the local state the row shows, as the loader does
				loadLocalState(database.hasTable(tableName) ? database.getRowCount(tableName) : -1);
			} catch (Exception err) {
				// The error is rethrown so that `run` records it. The lock is released and the log
				// detached in `finally` either way.
				throw err;
			} finally {
				lock.release();
				host.getController().setLog(null);
			}
		}

		/** Reads the local sync parameters of the table, which the row shows. */
		void loadLocalState(int rows) {
			localDbms = database.getDbms();
			localPk = StringUtils.nullIfBlank(database.getPK(tableName));
			localMd5 = database.getTableMD5(tableName);
			localRows = rows;
			localDate = database.getSyncLog().getLastSyncTime(tableName);
			// A table counts as present locally only if both the DBMS and the MD5 are recorded.
			tableCreated = localDbms != null && localMd5 != null;
		}

		public void setCounts(int uploadedCount, int deletedCount, int downloadedCount) {
			// These counts appear in the row's status text through `postMessage`, and are written
			// to the log.
			uploadedRows = uploadedCount;
			deletedRows = deletedCount;
			downloadedRows = downloadedCount;
			log.append(uploadedCount + " row(s) uploaded\n");
			log.append(deletedCount + " row(s) deleted\n");
			log.append(downloadedCount + " row(s) downloaded\n");
		}

		public void setResyncing(boolean resyncing) {
			this.resyncing = resyncing;
		}

		public int getErrorCount() {
			return this.errorCount;
		}

		public void refreshStatus() {
			titleView.setText(this.getTableName());
			titleView.setTextColor(Color.WHITE);
			// The first failing check decides the label in the date column and the status text, in
			// this order: missing table, DBMS, primary key, MD5, kept download, never synced,
			// outdated, and otherwise the age of the last sync. For example, the same DBMS and key
			// with MD5 "x" locally and "y" remotely gives "MD5".
			if (!tableCreated) {
				dateView.setText("CREATE");
				statusView.setText("Table not found");
				statusFrame.showIcon(R.drawable.ic_list_sqlite_sync_status_error);
				titleView.setTextColor(errorColor);
			} else if (!isDatabaseSame()) {
				dateView.setText("DB");
				if (localDbms == null) {
					statusView.setText("Remote database set to '" + remoteDbms + "'"
							+ " with no previous sync information\n");
				} else {
					statusView.setText("Remote database changed from '" + this.getLocalDbms() + "'"
							+ " to '" + this.getRemoteDbms() + "'");
				}
				statusFrame.showIcon(R.drawable.ic_list_sqlite_sync_status_error);
				titleView.setTextColor(errorColor);
			} else if (!isPrimaryKeySame()) {
				dateView.setText("PK");
				statusView.setText("Primary key changed: " + "local pk:" + localPk + " remote pk:"
						+ remotePk);
				statusFrame.showIcon(R.drawable.ic_list_sqlite_sync_status_error);
				titleView.setTextColor(errorColor);
			} else if (!isMd5Same()) {
				dateView.setText("MD5");
				statusView.setText("Table structure changed: " + "local:" + localMd5 + " remote:"
						+ remoteMd5);
				statusFrame.showIcon(R.drawable.ic_list_sqlite_sync_status_error);
				titleView.setTextColor(errorColor);
			} else if (mode.equals("D") && lastModifiedColumn == null && getRowCount() > 0) {
				// Download table but we already have content, thus it is not modified
				dateView.setText("Keep");
			} else if (this.localDate <= 0) {
				dateView.setText("Never");
				statusView.setText("Table is not sync");
			} else if (fullResyncDate != null && fullResyncDate.getTime() > localDate) {
				dateView.setText("OUTDATE");
				statusView.setText("Table is out of date");
			} else {
				long duration = System.currentTimeMillis() - localDate;
				// Negative ages are clamped to 0, which happens when the last sync time is in the
				// future.
				if (duration < 0) {
					duration = 0;
				}
				dateView.setText(LogUtils2.formatDuration(duration));
			}

			// Recorded errors override the status text and icon chosen above. `error` is checked
			// last, so it wins.
			if (localError != null) {
				statusFrame.showIcon(R.drawable.ic_list_sqlite_sync_status_error);
				statusView.setText(localError);
				titleView.setTextColor(errorColor);
			}
			if (error != null) {
				statusFrame.showIcon(R.drawable.ic_list_sqlite_sync_status_error);
				statusView.setText(error.getMessage() != null ? error.getMessage() : error.toString());
				titleView.setTextColor(errorColor);
			}
			// A table missing locally shows -1 rows.
			rowsView.setText(String.valueOf(getRowCount()));
		}

		public void resetProgress() {
			progressBar.setIndeterminate(false);
			progressBar.setProgress(0);
		}

		public void showMessage(String message) {
			progressBar.setIndeterminate(true);
			statusView.setText(message);
		}

		public void postMessage(final String duration) {
			// A success clears the error state, so `errorCount` reflects failures since the last
			// successful sync. It is set here, before the end-of-batch summary reads it.
			errorCount = 0;
			// The error and the views are updated later on the UI thread. `errorCount` is changed
			// right away, so the summary already sees it.
			runInBackground(new Runnable() {
				public void run() {
					error = null;
					refreshStatus();
					String rowCount = "Rows uploaded: " + uploadedRows + ", " + "Rows deleted: " + deletedRows
							+ ", " + "Rows downloaded: " + downloadedRows + ", Time: " + duration;
					if (resyncing) {
						rowCount += " NOTE:ResyncFull";
					}
					statusView.setText(rowCount);
					progressBar.setIndeterminate(false);
				}
			});
		}

		public void postError(final Throwable error) {
			// Counted right away, before the deferred view update, so `advanceToNextTable` sees it
			// when it builds the summary.
			errorCount++;
			runInBackground(new Runnable() {
				public void run() {
					TableSyncItem.this.error = error;
					refreshStatus();
					progressBar.setIndeterminate(false);
				}
			});
		}
	}

	/**
	 * Stacks a 32 dp spinner and a 32 dp icon in one frame. `showProgress` and `showIcon` make
	 * exactly one of them visible.
	 */
	class StatusFrame extends FrameLayout {
		private ImageView icon;
		private ProgressBar progressBar;

		public StatusFrame(Context context) {
			super(context);
			int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
					getResources().getDisplayMetrics());
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.GONE);
			icon = new ImageView(context);
			icon.setAdjustViewBounds(true);
			addView(progressBar, sizeInPixels, sizeInPixels);
			addView(icon, sizeInPixels, sizeInPixels);
		}

		public void showProgress() {
			progressBar.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
		}

		public void showIcon(int resourceId) {
			progressBar.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(resourceId);
		}
	}

	class TableListAdapter extends BaseAdapter {
		/**
		 * `allTables` keeps server order. `visibleTables` is the filtered view that positions
		 * refer to. `indexByName` maps a name to its index in `allTables`, which equals its
		 * visible position only while no filter is set.
		 */
		private ArrayList allTables = new ArrayList();
		private ArrayList visibleTables = new ArrayList();
		private HashMap indexByName = new HashMap();
		private String currentUser = app.getConnectionInfo();
		private String syncRule;
		private String syncDbms;
		private int padding;
		private int columnWidth;

		TableListAdapter(ProgressListener progress, ExtendedResultSet resultSet, HashMap localTableCounts)
				throws SQLException {
			// `String.valueOf` turns a missing parameter into the text "null" in `getSourceKey`.
			this.syncRule = String.valueOf(resultSet.getParameter("sync_rule"));
			this.syncDbms = String.valueOf(resultSet.getParameter("sync_dbms"));
			// Progress runs from 1 up to the number of rows in the result as each table is
			// checked.
			progress.setMax(resultSet.getSize());
			resultSet.beforeFirst();
			while (resultSet.next()) {
				String tableName = resultSet.getString("table_name");
				progress.setProgress(resultSet.getRow());
				progress.showStatus(null, "Checking table " + tableName);
				String condition = null;
				// With a requested table list, tables not in it are skipped, unless the list
				// contains "*". A table gets its client condition from `conditions`, and null if
				// it has none.
				if (tableNames != null) {
					if (tableNames.contains(tableName) || tableNames.contains("*")) {
						condition = (String) conditions.get(tableName);
					} else
						continue;
				}
				// Tables absent from the local counts get -1 rows.
				TableSyncItem item = new TableSyncItem(tableName, resultSet, localTableCounts.containsKey(tableName) ? (Integer) localTableCounts.get(tableName) : -1, condition);
				allTables.add(item);
				visibleTables.add(item);
				indexByName.put(tableName, allTables.size() - 1);
			}
			resultSet.close();
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
					.getDisplayMetrics());
			columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
					getResources().getDisplayMetrics());
		}

		public String getSourceKey() {
			return syncRule + "@" + syncDbms;
		}

		public void filter(String query) {
			// Keeps tables whose names contain the query as a case-sensitive substring. An empty
			// query restores every table.
			visibleTables.clear();
			for (Object tableSync : allTables) {
				String tableName = ((TableSyncItem) tableSync).getTableName();
				if (query.length() > 0 && tableName.indexOf(query) == -1) {
					// table does not match the query
					continue;
				}
				visibleTables.add(tableSync);
			}
			notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			// Never reports empty, so the list view always draws from this adapter.
			return false;
		}

		@Override
		public int getCount() {
			return visibleTables.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are reached through `getSyncInfo`, not through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout row;
			// The views belong to the item, not to the row. A recycled row is emptied, and each
			// view is detached from the row that last held it before being added here.
			if (convertView != null) {
				row = (RelativeLayout) convertView;
				row.removeAllViews();
			} else {
				row = new RelativeLayout(activity);
				row.setPadding(padding * 2, padding, padding, padding);
			}

			TableSyncItem item = (TableSyncItem) visibleTables.get(position);
			item.refreshStatus();
			// `detachFromParent` calls `removeAllViews` on the old row, so the title view leaves
			// together with the others even though it isn't detached explicitly.
			this.detachFromParent(item.getProgressBar());
			this.detachFromParent(item.getModeIcon());
			this.detachFromParent(item.getStatusFrame());
			this.detachFromParent(item.getRowsView());
			this.detachFromParent(item.getDateView());

			// The status frame sits top-left, with the title to its right and the status text
			// below the title. The date, mode icon and row count stack in an 80 dp column on the
			// right, and the progress bar sits below the status text.
			RelativeLayout.LayoutParams statusFrameLayoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			statusFrameLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP);
			statusFrameLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_LEFT);
			statusFrameLayoutParams.setMargins(5, 10, 5, 0);

			RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP);
			titleViewLayoutParams.addRule(android.widget.RelativeLayout.RIGHT_OF,
					item.getStatusFrame().getId());

			RelativeLayout.LayoutParams statusViewLayoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			statusViewLayoutParams.addRule(android.widget.RelativeLayout.BELOW, item.getTitleView()
					.getId());
			statusViewLayoutParams.addRule(android.widget.RelativeLayout.LEFT_OF, item
					.getRowsView().getId());
			statusViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_LEFT,
					item.getTitleView().getId());

			RelativeLayout.LayoutParams dateViewLayoutParams = new RelativeLayout.LayoutParams(
					columnWidth, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			dateViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP);
			dateViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);

			RelativeLayout.LayoutParams modeIconViewLayoutParams = new RelativeLayout.LayoutParams(
					columnWidth, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			modeIconViewLayoutParams.addRule(android.widget.RelativeLayout.BELOW, item.getDateView()
					.getId());
			modeIconViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_RIGHT, item
					.getDateView().getId());

			RelativeLayout.LayoutParams rowsViewLayoutParams = new RelativeLayout.LayoutParams(
					columnWidth, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			rowsViewLayoutParams.addRule(android.widget.RelativeLayout.BELOW, item.getModeIcon()
					.getId());
			rowsViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_RIGHT, item
					.getDateView().getId());

			RelativeLayout.LayoutParams progressBarViewLayoutParams = new RelativeLayout.LayoutParams(
					columnWidth, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBarViewLayoutParams.addRule(android.widget.RelativeLayout.BELOW,
					item.getStatusView().getId());
			progressBarViewLayoutParams.addRule(android.widget.RelativeLayout.LEFT_OF, item
					.getRowsView().getId());
			progressBarViewLayoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_LEFT);

			row.addView(item.getStatusFrame(), statusFrameLayoutParams);
			row.addView(item.getTitleView(), titleViewLayoutParams);
			row.addView(item.getStatusView(), statusViewLayoutParams);
			row.addView(item.getDateView(), dateViewLayoutParams);
			row.addView(item.getModeIcon(), modeIconViewLayoutParams);
			row.addView(item.getRowsView(), rowsViewLayoutParams);
			row.addView(item.getProgressBar(), progressBarViewLayoutParams);
			return row;
		}

		public String getTableName(int position) {
			return ((TableSyncItem) visibleTables.get(position)).tableName;
		}

		public boolean hasError(int position) {
			// Returns `tableCreated`, so the context menu shows its extra entries for tables that
			// exist locally.
			return ((TableSyncItem) visibleTables.get(position)).tableCreated;
		}

		public TableSyncItem getSyncInfo(int position) {
			return (TableSyncItem) visibleTables.get(position);
		}

		public int indexOfTable(String tableName) {
			// Returns the index in the full list, which `onContextItemSelected` uses right after
			// clearing the filter.
			return (Integer) indexByName.get(tableName);
		}

		private void detachFromParent(View view) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}

	}

}
