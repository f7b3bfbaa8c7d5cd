/*
 * Lists the stored connections and lets the user add, edit, delete, set a default and check the
 * database. A loader with id 1 feeds ConnectionsAdapter; it is reloaded on every start and its
 * cursor released on stop. Row actions from the options menu, the context menu and row taps go
 * through runAfterPasswordCheck, which runs the chosen Runnable at once or after a password
 * dialog. In demo mode only home is handled, no context menu is registered, and a tap only sets
 * the default.
 */
package talverix.android.activity.connections;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.font.FontUtils;
import talverix.android.demo.DemoUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.util.form.PasswordField;

/**
 * Activity piece to handle connections to remote server.
 */
public class ConnectionsActivity extends ListActivity implements LoaderManager.LoaderCallbacks {

    private mainApplication app;
    /**
     * adapter, activity and database are package-visible so the Runnable and listener classes in
     * this package can reach them.
     */
    ConnectionsAdapter adapter;
    ListActivity activity;
    DatabaseManager database;
    

    /**
     * Every close goes through here, so callers always receive result code 10, back presses
     * included.
     */
    public void finish() {
        setResult(10);
        super.finish();
    }

    public void onLoadFinished(Loader loader, Object cursor) {
        updateCursor(loader, (Cursor)cursor);
    }

    @Override
    public void onCreate(Bundle jobData) {
        super.onCreate(jobData);
        setTitle(R.string.menu_root_connections);
        ActionBar aBar = getActionBar();
        aBar.setHomeButtonEnabled(true);
        aBar.setDisplayUseLogoEnabled(true);
        aBar.setDisplayShowTitleEnabled(true);
        aBar.setDisplayShowHomeEnabled(true);
        aBar.setDisplayHomeAsUpEnabled(true);
        this.app = (mainApplication)getApplicationContext();
        ConnectionInfo connInfo = this.app.getConnection();
        // The subtitle shows the application's current connection, or a placeholder when it lacks
        // a user, host, protocol or port.
        aBar.setSubtitle(connInfo.isValid() ? connInfo.getDisplayName() : "<no connection>");

        try {
            activity = this;
            database = DatabaseManager.getCoreInstance(getApplicationContext());
            // list with empty view
            createEmptyView();
            adapter = new ConnectionsAdapter(this, DemoUtils.isEnabled(), null);
            // 16 dp converted to pixels for this screen's density, e.g. 32 px at density 2.0.
            int _paddingPx = (int)
            	    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            getListView().setPadding(_paddingPx, _paddingPx, _paddingPx, _paddingPx);
            setListAdapter(adapter);
            getListView().setOnItemClickListener(
                    new ConnectionItemClickListener(this));
            // Long-press actions exist only outside demo mode.
            if (!DemoUtils.isEnabled()) {
                registerForContextMenu(getListView());
            }
        } catch (Exception ex) {
            LogUtils2.showError(this,
                    "Error starting connections activity",
                    ex);
        }
    }

    /**
     * Refresh data
     */
    @Override
    public void onStart() {
        super.onStart();
        // An existing loader is restarted so each return to the activity rereads the table.
        Loader coursesLoader = getLoaderManager().getLoader(1);
        if(coursesLoader == null) {
            getLoaderManager().initLoader(1, null, this);
        }  else {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(adapter!=null) {
            // changeCursor closes the old cursor, so nothing stays open while the activity is
            // stopped.
            adapter.changeCursor(null);
        }
    }

	/**
	 * Build action bar menu entries.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    menu.clear(); // we dynamically recreate menu each time to show / hide items
        if (!DemoUtils.isEnabled()) {
    	    menu.add(0, 3, 0, R.string.menu_connection_add)
    	        .setIcon(R.drawable.ic_connections_add_conn)
    	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            // Row actions appear only in non-touch mode with a selected row, since a touch tap
            // leaves no selection.
            if (!getListView().isInTouchMode() && getListView().getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
        	    menu.add(0, 1, 0, R.string.menu_connection_edit)
        	        .setIcon(R.drawable.ic_menu_connection_edit);
	            menu.add(0, 4, 0, R.string.menu_connection_delete)
	                .setIcon(R.drawable.ic_menu_connection_delete);
	            menu.add(0, 2, 0, R.string.menu_connection_set_as_default)
	                .setIcon(R.drawable.ic_menu_connection_default);
            }
            menu.add(0, 5, 0, R.string.menu_connection_check_db)
                .setIcon(R.drawable.ic_menu_connection_check_db)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps row action ids 1 (edit), 4 (delete) and 2 (set default) to Runnables run through
     * runAfterPasswordCheck; other ids return false so the caller can try dispatchMenuAction. A
     * failure is shown and reported as handled.
     */
    private boolean dispatchItemAction(MenuItem item, int position) {
        try {
			switch (item.getItemId()) {
				case 1:
				    runAfterPasswordCheck(adapter.getConnectionAt(position).getRowId(), new ConnectionActionRunnable(this, position));
					return true;
				case 4:
	                runAfterPasswordCheck(adapter.getConnectionAt(position).getRowId(), new ConfirmDeleteRunnable(this, position));
					return true;
				case 2:
	                runAfterPasswordCheck(adapter.getConnectionAt(position).getRowId(), new SetDefaultConnectionRunnable(this, position));
					return true;
			}
			return false;
		} catch (Exception ex) {
			LogUtils2.showError(this, "__menuItemDispatcher", ex);
			return true;
		}
	}

	/**
	 * Id 3 opens a blank editor for a new connection and id 5 starts the integrity check; neither
	 * needs a selected row.
	 */
	private boolean dispatchMenuAction(MenuItem item) {
		switch (item.getItemId()) {
			case 3:
			    new ConnectionEditor(this).showDialog(this, database, adapter);
				return true;

			case 5:
        	    IntegrityCheckTask task = new IntegrityCheckTask();
        	    task.execute();
                return true;
		}
	    return false;
	}
	/**
	 * Handle action bar menu entries.
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		// Home goes back, so it gets the same slide animation as the back key.
    		case android.R.id.home :
    			this.onBackPressed();
    			return true;
    		default :
    			// In demo mode only home is handled.
    			if (!DemoUtils.isEnabled()) {
			        int currPos =
			            getListView().getSelectedItemPosition();
			        // While a row is selected, row actions apply to it; ids 3 and 5 reach
			        // dispatchMenuAction with or without a selection.
			        if (currPos != AdapterView.INVALID_POSITION && dispatchItemAction(item, currPos)) {
			            return true;
			        } else {
			        	return dispatchMenuAction(item);
			        }
    			}
    	}
    	return false;
    }

	/**
	 * Create context menu items for long-pressing on connection entries.
	 */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
          ContextMenu.ContextMenuInfo menuInfo) {
    	if (!DemoUtils.isEnabled()) {
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    	menu.setHeaderTitle(this.adapter.getConnectionAt(info.position).getTitle());
	        // These are the same ids as the options menu, so dispatchItemAction serves both menus.
	        menu.add(0, 1, 0, R.string.menu_connection_edit)
	            .setIcon(R.drawable.ic_menu_connection_edit);
	        menu.add(0, 4, 0, R.string.menu_connection_delete)
	            .setIcon(R.drawable.ic_menu_connection_delete);
	        menu.add(0, 2, 0, R.string.menu_connection_set_as_default)
	            .setIcon(R.drawable.ic_menu_connection_default);
    	}
    }

	/**
	 * Handle context menu clicks.
	 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	if (!DemoUtils.isEnabled()) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        int currPos = info.position;
	        if (currPos != AdapterView.INVALID_POSITION) {
	        	return dispatchItemAction(item, currPos);
	        }
    	}
    	return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the slide runs on the closing transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void createEmptyView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams sublay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The list and the empty view share one FrameLayout; setEmptyView shows the empty view
        // only while the adapter has no rows.
        FrameLayout emptyHolder = new FrameLayout(activity);
        ListView listView = new ListView(activity);
        listView.setId(android.R.id.list);

        LinearLayout emptyView = new LinearLayout(activity);
        emptyView.setId(android.R.id.empty);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER_VERTICAL);
        TextView txtEmpty = new TextView(activity);
        txtEmpty.setPadding(5, 15, 5, 5);
        txtEmpty.setText(R.string.menu_connections_empty_list);
        txtEmpty.setTextSize(20.0f);
        txtEmpty.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icMessage = new ImageView(activity);
        icMessage.setImageResource(R.drawable.ic_empty_list_connections);
        emptyView.addView(icMessage, sublay);
        emptyView.addView(txtEmpty, sublay);

        emptyHolder.addView(listView, lp);
        emptyHolder.addView(emptyView, lp);
        setContentView(emptyHolder, lp);
        listView.setEmptyView(emptyView);
    }

    /**
     * Loads the connection by rowid; if it requires a password, action is handed to
     * PasswordCheckListener behind an OK button, otherwise it runs immediately on the calling
     * thread. With a single stored row, ConnectionInfo uses that row whatever id is passed.
     */
    void runAfterPasswordCheck(int selectedCredentialsId, Runnable action) {
        ConnectionInfo credentials = new ConnectionInfo(this, database, selectedCredentialsId);
        if (credentials.isPasswordRequired()) {
            final PasswordField pField = new PasswordField(this, null, null, false);
        	new AlertDialog.Builder(this)
        	.setTitle(" Confirm user password")
        	.setIcon(R.drawable.ic_connections_confirm_pass)
        	.setView(pField)
        	.setPositiveButton(R.string.action_ok, new PasswordCheckListener(this, pField, credentials, action))
        	.show();
        } else {
            action.run();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every loader id gets the same ConnectionsCursorLoader; only id 1 is requested here.
        return new ConnectionsCursorLoader(this, this);
    }

    public void updateCursor(Loader loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    /**
     * Runs integrity check on database.
     */
    private class IntegrityCheckTask extends AsyncTask<Void, Integer, Boolean> {
    	/**
    	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
    	 */
    	private ProgressDialog progressDialog;
    	/**
    	 * Holds any exception from doInBackground so onPostExecute can report it on the UI thread.
    	 */
    	private Exception error;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On success the boolean is shown as text, e.g. "isDatabaseIntegrityOk : true".
			if (error == null) {
		        AlertDialog.Builder alert = new AlertDialog.Builder(ConnectionsActivity.this.activity);
		        alert.setTitle("Integrity check");
		        TextView txtBody = new TextView(ConnectionsActivity.this.activity);
		        txtBody.setPadding(15, 15, 15, 15);
		        txtBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
		        txtBody.setTypeface(FontUtils.loadTypeface(ConnectionsActivity.this.activity, "Roboto-Light"));
		    	txtBody.setText("isDatabaseIntegrityOk : " + result);
		        alert.setView(txtBody);
		        alert.setCancelable(true);
		        alert.show();
			} else {
				LogUtils2.showError(ConnectionsActivity.this.activity, "Error checking db integrity", error);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ConnectionsActivity.this.activity, ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Checking db integrity");
			progressDialog.show();
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
            Boolean result = false;
			mainApplication app = (mainApplication)ConnectionsActivity.this.getApplicationContext();
			try {
			    // The half-second pause keeps the progress dialog on screen at least that long.
			    Thread.sleep(500);
			    result = app.getDatabase().getDatabase().startBackgroundTask();
			} catch (Exception ex) {
				// On failure the result stays false and the error dialog replaces the result
				// dialog.
				error = ex;
			}
            return result;
		}
    	
    }
    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader's data is reset.
        adapter.changeCursor(null);
    }
}
