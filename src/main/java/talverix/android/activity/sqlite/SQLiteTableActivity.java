/*
 * Lists the tables of one database with their type, index count and row count, and opens data,
 * schema and index views for a chosen table. The EXTRA_CORE intent flag selects the secondary or
 * the main database. TableListAdapter loads the table details on a background task and maps list
 * positions to table names; the search box filters that mapping. The options menu and context menu
 * pass the item id to showStructure, to showIndexes, or to AsyncTask subclasses that load a table,
 * delete its rows or drop it. Tables opened for viewing are pushed onto tableStack, and their row
 * counts are reloaded on the next resume after a pause. Two virtual entries, @ANDROID and
 * @CRONTAB, come from app settings and the cron store rather than from SQL.
 */
package talverix.android.activity.sqlite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.activity.soap.SOAPAPPGetSyncTables;
import talverix.android.activity.soap.SOAPSQLFormActivity;
import talverix.android.crontab.CronTableStore;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.util.ColorUtils;
import talverix.android.util.DialogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

public class SQLiteTableActivity extends Activity implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

	private ContextMenu contextMenu;
	private ListView listView;

	TableListAdapter adapter;

	DatabaseManager database;

	/**
	 * Holds the names of tables opened through LoadTableTask; onResume pops them so that only
	 * those row counts are reloaded, and a name pushed twice is simply reloaded twice.
	 */
	private Stack tableStack = new Stack();

	/**
	 * Shared by ReloadTask and LoadTableTask, each of which replaces it in onPreExecute; onPause
	 * dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private mainApplication app;
	private Activity activity;
	/**
	 * Set only in onPause, so the first onResume after onCreate does no refresh and only later
	 * resumes reload row counts.
	 */
	private boolean refreshPending;
	SearchView searchView;
	/**
	 * True when EXTRA_CORE chose the secondary database; the SQL editor also receives it.
	 */
	private boolean coreMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		app = (mainApplication) getApplicationContext();
		activity = this;
		
		try{

			coreMode = getIntent().getBooleanExtra("EXTRA_CORE", false);
			// If the database or the action bar cannot be obtained, the error is shown and
			// creation continues; the adapter setup below has its own catch.
			database = coreMode ? app.getSecondaryDatabase() : app.getDatabase();

            //noinspection ConstantConditions
            ActionBar bar = getActionBar();

			bar.setHomeButtonEnabled(true);
			bar.setDisplayUseLogoEnabled(true);
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			
			bar.setTitle(coreMode ? R.string.menu_root_sys_tables : R.string.menu_root_dbms_tables);
			bar.setSubtitle(database.getDatabasePath());
			
		}catch(Exception e){
			
			LogUtils2.showError(this, "Unable to connect to database", e, true);
		}

		listView = new ListView(this);

		try{
			// The constructor starts the background reload, and the list receives this adapter
			// only after that reload succeeds, in ReloadTask.onPostExecute.
			adapter = new TableListAdapter();

            listView.setOnItemClickListener(new TableItemClickListener(this));

			registerForContextMenu(listView);

			// The header occupies list position 0, so every row position is one more than the
			// adapter index, and callers subtract 1 before calling getTableName.
			listView.addHeaderView(adapter.createHeader());

			LinearLayout root = new LinearLayout(this);

			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

			setContentView(root);
			
		}catch(Exception e){
			
			LogUtils2.showError(this, "__display", e, true);
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		try{
			if(refreshPending){

				refreshPending = false;

				while(tableStack.size() > 0){

					adapter.reloadTableCount((String) tableStack.pop());
				}
			}
		}catch(Exception e){
			
			LogUtils2.showError(this, "onResume", e, true);
		}
	}
	
    @Override
    public void onPause() {
        super.onPause();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        refreshPending = true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		searchView = new SearchView(this);
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setOnQueryTextListener(this);
		
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Search").setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setActionView(searchView);

        // Only users holding the "sqlite" role get the SQL Editor action.
        if(app.getPolicy().hasRole("sqlite")){
		    menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "SQL Editor").setIcon(R.drawable.ic_menu_sqlite_sql).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

		// In touch mode there is no selected row, so Data, Schema and Indexes are added here only
		// when a row has been selected by keyboard or trackball.
		if(!listView.isInTouchMode() && listView.getSelectedItemPosition() != -1){
			menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "Data"        ).setIcon(R.drawable.ic_menu_sqlite_tabledata  );
			menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, "Schema"      ).setIcon(R.drawable.ic_menu_sqlite_tableschema);
			menu.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE, "Indexes"     ).setIcon(R.drawable.ic_menu_sqlite_tableindexes);
		}

		item.setOnActionExpandListener(this);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}
	
    /**
     * Each keystroke rebuilds the position map from every table name containing the text as a
     * case-sensitive substring, then redraws the list.
     */
    @Override
    public boolean onQueryTextChange(String newText) {    	
		adapter.filterTables(newText);
		adapter.notifyDataSetChanged();		
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves handling of the submit to the SearchView's default behaviour.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// list positions include the header row
		int position = listView.getSelectedItemPosition() - 1;
		
		// Without a selection the computed position is -2, but items 2 to 4 only exist in this
		// menu when a row is selected; home and SQL Editor ignore the position.
		switch(item.getItemId()){
		
		case android.R.id.home :
			// Calling super.onBackPressed directly skips the slide animation that this class's own
			// onBackPressed adds.
			super.onBackPressed();

			break;
		
		case Menu.FIRST + 1: // SQL Editor

                SOAPSQLFormActivity.start(app, "sqlite", true, coreMode);

            break;

		case Menu.FIRST + 2:
				
			new LoadTableTask(position).execute();
			
			break;

		case Menu.FIRST + 3:

			showStructure(position);
			
			break;
			
		case Menu.FIRST + 4:
			
			showIndexes(position);
			
			break;


		}

		return false;
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		this.contextMenu = menu;
        AdapterView.AdapterContextMenuInfo acmNfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// list positions include the header row
		String name = adapter.getTableName(acmNfo.position-1);
        menu.setHeaderTitle(name);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "Data"        ).setIcon(R.drawable.ic_menu_sqlite_tableschema);
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, "Schema"      ).setIcon(R.drawable.ic_menu_sqlite_tableschema);
		menu.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE, "Indexes"     ).setIcon(R.drawable.ic_menu_sqlite_tableindexes);
		menu.add(Menu.NONE, Menu.FIRST + 5, Menu.NONE, "Delete rows" ).setIcon(R.drawable.ic_menu_sqlite_tableindexes);
		menu.add(Menu.NONE, Menu.FIRST + 6, Menu.NONE, "Drop table"  ).setIcon(R.drawable.ic_menu_sqlite_tableindexes);

        // Virtual tables (prefix "@") and "wic_" tables get no Sync item.
        if(!(name.startsWith("@") || name.startsWith("wic_"))){
		    menu.add(Menu.NONE, Menu.FIRST + 7, Menu.NONE, "Sync table").setIcon(R.drawable.ic_menu_sqlite_tableindexes);
        }
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {

		// Before dispatching, focus is taken from the search box and the stored context menu is
		// closed.
		searchView.clearFocus();
		contextMenu.close();
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int listPosition = menuInfo.position - 1;
		String name = adapter.getTableName(listPosition);

		switch (item.getItemId()) {
			case Menu.FIRST + 2:
				new LoadTableTask(listPosition).execute();
				break;
			case Menu.FIRST + 3:
				showStructure(listPosition);
				break;
			case Menu.FIRST + 4:
				showIndexes(listPosition);
				break;
			case Menu.FIRST + 5:
				// The cached row count becomes the denominator of DeleteRowsTask's progress
				// percentage.
				deleteRows(name, adapter.getRowCount(name));
				break;
			case Menu.FIRST + 6:
				dropTable(name);
				break;
			case Menu.FIRST + 7:
				SOAPAPPGetSyncTables.start(this, name);
				break;
			default:
				return super.onContextItemSelected(item);
		}
		
		return true;
	} 
	
	private void showStructure(int listPosition){
		
		try{

			String tableName = adapter.getTableName(listPosition);
			
			String tableType = adapter.getTableType(tableName);
		
			// The condition "1=0" matches no rows, so only column metadata is read; r is closed
			// once its metadata has been copied into the in-memory info table.
			ExtendedResultSet r = openTable(tableName, tableType, "1=0");

			DBMemoryResultSet s = r.getMetaInfo().toInfoTable();

			r.close();
		
			DialogHelper.showToast(this, "Rendering " + tableName + " structure");
			
			RenderResultSetActivityOfResultSet.launch(this, s, tableName + " structure");

		}catch(Exception e){
			
			LogUtils2.showError(activity, "__runViewStructure", e, false);
		}
	}

	private void showIndexes(int listPosition){
		
		try{

			String tableName = adapter.getTableName(listPosition);
			String tableType = adapter.getTableType(tableName);
			
			// Any type other than "table" falls through to the toast, including the virtual cpu
			// and timer entries and names retyped as system or android in reloadTableInfo.
			if(tableType.equals("table")){
			
				ExtendedResultSet s = database.getIndexList(tableName);

				// A null index list is reported as "no indexes" rather than opening an empty view.
				if(s != null){
				
					DialogHelper.showToast(this, "Rendering " + tableName + " indexes");

					RenderResultSetActivityOfResultSet.launch(this, s, tableName + " indexes");

				}else{
				
					DialogHelper.showToast(this, "No indexes for table (" + tableName + ")");
				}
				
			}else{
				
				DialogHelper.showToast(this, "Cannot view indexes of system/timer table (" + tableName + ")");
			}
		
		}catch(Exception e){
			
			LogUtils2.showError(activity, "__runViewIndexes", e, false);
		}
	}

	private void deleteRows(String tableName, int rowCount){

		TableTask task = new DeleteRowsTask(tableName, rowCount);
		task.execute();
	}

	private void dropTable(String tableName){

		TableTask task = new DropTableTask(tableName);
		task.execute();
	}

	class TableListAdapter extends BaseAdapter{
		/**
		 * The weights sum to 1.00, and RowView applies them in order to the icon, name, type,
		 * index and row columns, whatever the field names say.
		 */
		private float nameWeight   = 0.10f;
		private float typeWeight   = 0.50f;
		private float indexWeight  = 0.14f;
		private float rowsWeight   = 0.08f;
		private float extraWeight  = 0.18f;
		
		/**
		 * A sorted map from table name to type; its key order is the list order, so "@" names come
		 * before names that start with a letter.
		 */
		private TreeMap tableTypes;

		/**
		 * positions maps the visible index to a name and follows the current filter, while
		 * tableNames, rowCounts and indexCounts cover every table.
		 */
		private HashMap positions;
		private HashMap rowCounts;
		private HashMap indexCounts;
		private String[] tableNames;

		TableListAdapter(){
			super();
			
			tableTypes = database.getTablesMap();

			// The two virtual tables are added to the map the database returned, so they appear in
			// the list and in any search.
			tableTypes.put("@ANDROID", "cpu"  );
			tableTypes.put("@CRONTAB", "timer");


			reload();
		}

		public void filterTables(String filter){
			ArrayList<String> filteredTableNames = new ArrayList<String>();

			// Filtering reads tableTypes rather than positions, so narrowing and widening the
			// filter always start from the full set; a null or empty filter shows everything.
			for(String tableName : (Set<String>) tableTypes.keySet()){
				if(filter == null || filter.length() == 0 || tableName.indexOf(filter) >= 0){
					filteredTableNames.add(tableName);
				}
			}

			setTableNames(filteredTableNames.toArray(new String[filteredTableNames.size()]));
		}
		
		public void reload(){
			new ReloadTask().execute();
		}

		/**
		 * Runs on ReloadTask's background thread and rebuilds all counts. The put calls inside the
		 * loop only replace values for existing keys, which does not structurally modify the
		 * TreeMap during iteration.
		 */
		private void reloadTableInfo() throws SQLException {
			
            positions = new HashMap();
			rowCounts = new HashMap();
			indexCounts = new HashMap();

            tableNames = new String[tableTypes.size()];

            int index=0;

			for(String tableName : (Set<String>) tableTypes.keySet()){

				LogUtils2.logDebug(this, "reloadTableInfo", "Loading info for table " + tableName);

                tableNames[index++] = tableName;
				
				if(tableName.startsWith("@")) {

					// @CRONTAB reports the cron store's current row count and any other "@" table
					// reports a single row; virtual tables always show 0 indexes.
					int rowCount = tableName.equals("@CRONTAB") ? CronTableStore.getResultSet().getRowCount() : 1;

					rowCounts.put(tableName, rowCount);
					indexCounts.put(tableName, 0);
					
				}else {
					
					// Retyping replaces the type from the database, which changes the row icon and
					// makes showIndexes refuse the table.
					if (tableName.startsWith("wic_")) {
						tableTypes.put(tableName, "system");
					}
					
					if(tableName.startsWith("android_")){
					    tableTypes.put(tableName, "android");
					}

					rowCounts.put(tableName, database.countRows(tableName));
					indexCounts.put(tableName, database.countIndexes(tableName));
				}
			}

            setTableNames(tableNames);
		}

        /**
         * Rebuilds the position-to-name map that getCount and getView read; it does not redraw the
         * list by itself.
         */
        public void setTableNames(String[] names){

            positions.clear();

            for(int i=0; i<names.length; i++){
                positions.put(i, names[i]);
            }
        }

		/**
		 * Called from onResume on the UI thread, so countRows for a real table also runs on the UI
		 * thread.
		 */
		public void reloadTableCount(String tableName){

			if(tableName.equals("@CRONTAB")){
				
				try{
					
					rowCounts.put(tableName, CronTableStore.getResultSet().getRowCount());
					
				}catch(SQLException s){
					
					LogUtils2.showError(activity, "reloadTableCount", s, false);
				}

			}else if(tableName.equals("@ANDROID")){

				rowCounts.put(tableName, 1);

			}else{
				
				rowCounts.put(tableName, database.countRows(tableName));
			}
			
			this.notifyDataSetChanged();
		}
		
		/**
		 * The name must appear exactly once in tableNames, because the copy is one element
		 * shorter. Afterwards positions is reset to the full list, so any active search filter is
		 * dropped.
		 */
		public void removeTable(String tableName){
		
			String[] names = new String[tableNames.length - 1];
			int i;
			int j = 0;

			for(i=0; i<tableNames.length; i++){
				
				if(!tableNames[i].equals(tableName)){
					names[j++] = tableNames[i];
				}
			}
			
			this.tableNames = names;
			this.tableTypes.remove(tableName);
			this.indexCounts.remove(tableName);
			this.rowCounts.remove(tableName);
			
            setTableNames(tableNames);

			this.notifyDataSetChanged();
		}

        public String getTableName(int position){
            return (String) positions.get(position);
        }

        public Integer getRowCount(String tableName){
            return (Integer) rowCounts.get(tableName);
        }

        public String getTableType(String tableName){
            return (String) tableTypes.get(tableName);
        }

		private void styleText(TextView v, boolean bold){
			
			v.setTextColor(Color.WHITE);
			v.setTypeface(bold ? Typeface.DEFAULT : Typeface.DEFAULT);
			// Header cells use the 16 size and data rows the 14 size.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(bold ? talverix.android.apps.R.dimen.text_size_16 : talverix.android.apps.R.dimen.text_size_14));
		}

		@Override
		public boolean isEmpty() {
			// Reports non-empty even when no table matches the filter.
			return false;
		}

		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object; callers resolve names through getTableName.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
        public int getItemViewType(int position) {
            // Every data row has the same layout, so convertView is always a RowView from this
            // adapter.
            return 1;
        }

		private class RowView extends LinearLayout {

			private boolean header;
			private ImageView iconView;
			private TextView nameView;
			private TextView typeView;
			private TextView indexView;
			private TextView rowsView;
			
			public RowView(Context context, boolean header) {
				super(context);

				this.header = header;
				iconView = new ImageView(activity);
				nameView  = new TextView(activity);
				typeView  = new TextView(activity);
				indexView  = new TextView(activity);
				rowsView  = new TextView(activity);
				
				nameView.setPadding(2, 1, 1, 1);
				typeView.setPadding(2, 1, 1, 1);
				indexView.setPadding(2, 1, 1, 1);
				rowsView.setPadding(2, 1, 1, 1);
				
				indexView.setGravity(Gravity.RIGHT);
				rowsView.setGravity(Gravity.RIGHT);
				
				styleText(nameView, header);
				styleText(typeView, header);
				styleText(indexView, header);
				styleText(rowsView, header);				
				
				setOrientation(HORIZONTAL);
				setGravity(Gravity.CENTER_VERTICAL);
				
				if(this.header){
					setBackgroundColor(ColorUtils.presetColor04);
				}
				
				addView(iconView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, nameWeight  ));
				addView(nameView,  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, typeWeight  ));
				addView(typeView,  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, indexWeight ));
				addView(indexView,  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, rowsWeight  ));
				addView(rowsView,  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, extraWeight ));				
			}
			
			/**
			 * The icon is chosen by type first, then by the "wic_" prefix, then by whether the
			 * user holds the "sqlite" role; the header always shows the title icon.
			 */
			public void bind(String name, String type, String indexCount, String rowCount){

                int res;

                if(!header){

                    if(type.equals("cpu")){
                        res = R.drawable.ic_grid_sqlite_type_cpu;
                    }else if(type.equals("timer")){
                        res = R.drawable.ic_grid_sqlite_type_timer;
                    }else if(type.equals("android")) {
                        res = R.drawable.ic_grid_sqlite_type_android;
                    }else if(name.startsWith("wic_")){
                        res = R.drawable.ic_grid_sqlite_type_wic;
                    }else if(app.getPolicy().hasRole("sqlite")){
                        res = R.drawable.ic_grid_sqlite_type_table_writable;
                    }else{
                        res = R.drawable.ic_grid_sqlite_type_table_ronly;
                    }

                }else{

                    res = R.drawable.ic_list_resultset_delete_title;
                }

                iconView.setImageResource(res);

				nameView.setText(name);
				typeView.setText(type);
				indexView.setText(indexCount);
				rowsView.setText(rowCount);
			}
		}
		
		public View createHeader(){
			RowView h = new RowView(activity, true);			
			h.bind("Table", "Type", "Idx", "Rows");			
			return h;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			String tableName = getTableName(position);
			String tableType = (String) tableTypes.get(tableName);

			RowView v = (RowView) convertView;
			RowView h;

			if(v == null){
				h = new RowView(activity, false);
			}else{
				h = v;
			}
			
			// String.valueOf turns a missing count into the text "null" instead of throwing.
			h.bind(tableName, tableType, String.valueOf(indexCounts.get(tableName)), String.valueOf(rowCounts.get(tableName)));

			return h;
		}
		
		/**
		 * doInBackground stores any exception instead of throwing it, so onPostExecute can dismiss
		 * the dialog on the UI thread and report the error there.
		 */
		private class ReloadTask extends AsyncTask<Void, Void, Void> {
			private Exception e;
			
	    	@Override
	    	protected Void doInBackground(Void... params) {
	    		
	    		try{
	    			
	    			reloadTableInfo();

	    		}catch(Exception e){
	    			this.e = e;
	    		}
	    		
				return null;
	    	}

	    	@Override
	        protected void onPostExecute(Void result) {

	    		progressDialog.dismiss();
	    		
	    		if(e != null){

	    			LogUtils2.showError(activity, "__display", e, true);
				
	    		}else{

	    			// The adapter is attached on the first successful load only; later reloads
	    			// just notify the list of the change.
	    			if(listView.getAdapter() == null){
	    				listView.setAdapter(adapter);
	    			}
					
					TableListAdapter.this.notifyDataSetChanged();	    			 
				}
			}

	    	@Override
	        protected void onPreExecute() {

	    		progressDialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true);
	        }
		}
	}

    /**
     * The shared base for the row-delete and drop tasks: it shows a progress dialog titled with
     * the table name, and afterwards dismisses it and reports any Exception returned by
     * doInBackground.
     */
    abstract class TableTask extends AsyncTask<String, Integer, Exception> {

		final SQLiteTableActivity activity = SQLiteTableActivity.this;

		protected ProgressDialog dialog;
        protected String tableName;

        protected void pauseBriefly(){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

		public TableTask(String tableName){
			dialog = new ProgressDialog(activity);
            this.tableName = tableName;
		}

        @Override
		protected void onPreExecute() {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(tableName);
			dialog.show();
		}

        @Override
        protected void onPostExecute(Exception e) {
            finishTask(e);
        }

		/**
		 * The isShowing check avoids dismissing a dialog that has already closed.
		 */
		protected void finishTask(Exception e){

			if(dialog.isShowing()){
				dialog.dismiss();
			}

			if(e != null){
				LogUtils2.showError(SQLiteTableActivity.this, "Error processing table " + tableName, e);
			}
		}
    }

	class DeleteRowsTask extends TableTask {
		private int totalRows;
		private Exception deleteError;
		private boolean done;

		/**
		 * rowCount is the row count before deletion; progress is measured against it.
		 */
		public DeleteRowsTask(String tableName, int rowCount){
            super(tableName);
			totalRows = rowCount;
		}

		/**
		 * Marks the task finished, with or without an error, which ends the polling loop in
		 * doInBackground.
		 */
		protected void setError(Exception error){
			this.done = true;
            this.deleteError = error;
		}

        @Override
		protected void onPreExecute() {

            dialog.setIndeterminate(false);
			dialog.setMessage("Deleting " + totalRows + " row(s) from '" + tableName + "'");
			dialog.setProgress(0);
			// progress is reported as a percentage
			dialog.setMax(100);

			dialog.setOnCancelListener(new TableCancelListener(this));
			dialog.setOnDismissListener(new TableDismissListener(this));

			super.onPreExecute();
		}

        @Override
		protected Exception doInBackground(String... params) {

			// The deletion runs on a separate thread. This task thread checks the remaining rows
			// every 100 ms until done is set or the progress reaches the maximum of 100.
			new TableLoaderThread(this).start();

			while(!done && dialog.getProgress() < dialog.getMax()){

				// The published value is the number of rows deleted so far, meaning rows at start
				// minus rows now.
				publishProgress(totalRows - database.countRows(tableName));

				try {
					Thread.sleep(100);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return deleteError;
		}

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Converts rows deleted into a percentage: with totalRows 200 and 50 deleted,
            // 50/200*100 gives 25.
            int v = (int)((values[0]/(float)totalRows)*100);
            dialog.setProgress(v);
        }	
	}

	class DropTableTask extends TableTask {
		public DropTableTask(String tableName){
			super(tableName);
		}

        @Override
		protected void onPreExecute() {
			// Dropping gives no measurable progress, so the bar is indeterminate.
			dialog.setIndeterminate(true);
			dialog.setMessage("Droping table '" + tableName + "'");
			dialog.setOnCancelListener(new CursorCancelListener(this));
			dialog.setOnDismissListener(new CursorDismissListener(this));

			super.onPreExecute();
		}

        @Override
		protected Exception doInBackground(String... params) {

			Exception error = null;

			try{
				// Half-second pauses before and after the drop keep the dialog visible for at
				// least a second.
				pauseBriefly();
				database.getMetaManager().dropLocalTableAndTimestamps(tableName);
				pauseBriefly();

			}catch(Exception e){
				error = e;
			}

			return error;
		}
	}

	class LoadTableTask extends AsyncTask<Integer, Void, ExtendedResultSet> {

		private Exception error;

		private String tableName;
		private String tableType;

		/**
		 * Resolves the name and type on the calling thread before the task runs, and queues the
		 * name so its row count is reloaded on the next resume.
		 */
		public LoadTableTask(int listPosition){

			tableName = adapter.getTableName(listPosition);
			tableType = adapter.getTableType(tableName);

            tableStack.push(tableName);
		}

		@Override
		protected ExtendedResultSet doInBackground(Integer... params) {

			ExtendedResultSet r = null;

			try{
				r = openTable(tableName, tableType, null);

			}catch(Exception e){
				error = e;
			}

			return r;
		}

		@Override
		protected void onPostExecute(ExtendedResultSet r) {
			showResult(r);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity, "Loading", "Please wait...", true);
		}

		protected void showResult(ExtendedResultSet v){

			// Dismisses the shared dialog created in onPreExecute, then either reports the stored
			// error or opens the viewer.
			progressDialog.dismiss();

			if(error != null){
				LogUtils2.showError(activity, "__display", error, true);
			}else{
				RenderResultSetActivityOfResultSet.launch(activity, v, tableName);
			}
		}
	}

	/**
	 * Virtual cpu and timer types are served from app settings or the cron store and ignore the
	 * condition; any other name with those types throws. All other tables are queried with the
	 * given condition, which is null from LoadTableTask and "1=0" from showStructure.
	 */
	private ExtendedResultSet openTable(String tableName, String tableType, String condition) throws Settings.SettingNotFoundException, SQLException {
		
		ExtendedResultSet r = null;
		
		if(tableType.equals("cpu") || tableType.equals("timer")){

            if (tableName.equals("@ANDROID")) {

                r = app.getSettings().getInfoTable();

            }else if (tableName.equals("@CRONTAB")) {

				r = CronTableStore.getResultSet();
			}else{

				throw new IllegalArgumentException("unssupported virtual table '" + tableName + "' of type '" + tableType + "'");
			}
			
		}else{

			r = database.queryWhere(tableName, condition, true);
		}
		
		return r;
	}
}
