package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ScrollView;

import talverix.android.activity.renders.RenderResultSetActivityOfSQLITE;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SOAPSQLFormActivity extends Activity {

	/**
	 * Keyed by dbms name and shared by every instance, so reopening the editor for the same
	 * database finds its earlier queries.
	 */
	static HashMap historyByDbms=new HashMap();

	private mainApplication app;
	private SOAPSQLFormActivity self;
	private EditText queryEditor;
	private ArrayList history;
	/**
	 * Position in history from 0 to size, where size means past the newest entry. Example with [a,
	 * b]: the index starts at 2; Previous gives 1 (b), and again gives 0 (a). Next is enabled only
	 * while the index is below 1.
	 */
	private int historyIndex;
	private String dbmsName;
	private boolean isSqlite;
	private boolean isSystem;
	public static void start(Application application, String dbms, boolean isSqlite) {
		start(application, dbms, isSqlite, false);
	}
	public static void start(Application application, String dbms, boolean isSqlite, boolean isSys) {
		Intent intent;
		intent = new Intent(application, SOAPSQLFormActivity.class);
		// Required because the activity is started from the Application context, which has no task
		// of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("dbms", dbms);
		intent.putExtra("sqlite", isSqlite);
		intent.putExtra("is_sys", isSys);
		application.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		self=this;
		// Extras are read without a null check, so the activity must be started with them, as
		// start does.
		dbmsName = getIntent().getExtras().getString("dbms");
		isSqlite = getIntent().getExtras().getBoolean("sqlite");
		isSystem = getIntent().getExtras().getBoolean("is_sys");
		
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("SQL Editor");
		bar.setSubtitle("SQL [" + dbmsName + "]");
		setupEditor();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item1, item2, item3;
		item1 = menu.add(0, 1, 0, "Previous").setIcon(R.drawable.sqlquery_prev);
		item2 = menu.add(0, 2, 0, "Execute").setIcon(R.drawable.sqlquery_exec);
		item3 = menu.add(0, 3, 0, "Next").setIcon(R.drawable.sqlquery_next);
		item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return (super.onCreateOptionsMenu(menu));
	}			
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item1, item3;
		item1 = menu.findItem(1);
		item3 = menu.findItem(3);
		
		item1.setIcon(historyIndex > 0 ? R.drawable.sqlquery_prev : R.drawable.sqlquery_prev_off);
		item3.setIcon(historyIndex < history.size() - 1 ? R.drawable.sqlquery_next : R.drawable.sqlquery_next_off);
		
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String sql;
		String sqlTrim;
		switch (item.getItemId()) {
			case 1 :
				if (historyIndex > 0) {
					queryEditor.setText((CharSequence) history.get(--historyIndex));
				}
				else {
					LogUtils2.logDebug(this, "onClick-prev", "no previous data at pos=" + historyIndex + " size=" + history.size());
				}
			break;
			case 2 :
				sql=queryEditor.getText().toString();
				if (sql.trim().length()>0) {
					// Text already in the history is not added again; either way the index moves
					// past the end, so Previous starts from the newest entry.
					if (!history.contains(sql)) {
						history.add(sql);
						historyIndex = history.size();
					}
					else {
						historyIndex = history.size();
					}
					if (isSqlite) {
						try {
							// Upper-casing and trimming are only for this test, so "select" with
							// leading spaces still matches; the text that runs is the original, or
							// just trimmed for rendering.
							sqlTrim=sql.toUpperCase().trim();
							if (sqlTrim.startsWith("SELECT") || sqlTrim.startsWith("PRAGMA"))
								RenderResultSetActivityOfSQLITE.launch(self, sql.trim(), sql);
							else {
								(isSystem?app.getSecondaryDatabase():app.getDatabase()).execSQL(sql);
								DialogHelper.showToast(this, "Done...");
							}
						}
						catch(Exception e1) {
							LogUtils2.showError(self, "onClick", e1, false);
						}
					}
					else
						SOAPSQLViewActivity.startView(self, dbmsName, sql);
				}
			break;
			case 3 :
				if (historyIndex < history.size() - 1) {
					queryEditor.setText((CharSequence) history.get(++historyIndex));
				}
				else {
					LogUtils2.logDebug(this, "onClick-next", "no next data at pos=" + historyIndex + " size=" + history.size());
				}
			break;
		}
		// Refreshes the Previous and Next icons after any action, because onPrepareOptionsMenu
		// derives them from historyIndex.
		invalidateOptionsMenu();
		return(false);
	}

	private void setupEditor() {
		// Gets or creates this database's history list and starts the index past its end, so the
		// editor opens empty.
		history = (ArrayList) historyByDbms.get(dbmsName);
		if (history == null) {
			history = new ArrayList();
			historyByDbms.put(dbmsName, history);
		}
		historyIndex = history.size();
		ScrollView scroll = new ScrollView(this);
		queryEditor = new EditText(this);
		queryEditor.setFocusable(true);
		queryEditor.setGravity(Gravity.TOP);
		queryEditor.setLines(20);

		scroll.addView(queryEditor);
		setContentView(scroll);
		invalidateOptionsMenu();
	}
}
