/*
 * Binds a table-driven form definition to an Android activity. The constructor reads the table
 * name, process type, flags and SQL statements from a definition row, and the overrides route
 * queries, inserts, updates and deletes through the content resolver. Longer work runs in
 * AsyncTasks: evalDependents and evalField start ChangesApplyTask and AfterEvalTask, while
 * saveForm and cancel start the inner FormProgressTask with an executor. refreshForm recomputes
 * read-only states and the button, and runs when the button is set and after each task. logDebug
 * and logEnd share currentTag and indent, so they are meant to be called in nested pairs.
 */
package talverix.android.apps.modules.wms.form;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.columns.Form;
import talverix.android.apps.modules.wms.columns.FormColumn;
import talverix.android.apps.modules.wms.columns.FormatCache;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.cursor.CursorResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SqlFormAction extends Form {
	
	WMSFormActivity activity;
	protected int actionCode;
	protected Button button;
	/**
	 * Tag of the latest logDebug call; logError and a null-tag logMessage use it, and logEnd sets
	 * it back to null.
	 */
	private String currentTag;
	/**
	 * logDebug pads with this many spaces and then increments, and logEnd pads and then
	 * decrements. Starting at 1, a pair logs the open tag with 1 space and the close tag with 2.
	 */
	private int indent = 1;
	
	public SqlFormAction(WMSFormActivity activity, SQLBean b) {
		this.activity = activity;
		
		this.tableName = b.getString("tabname");
		
		this.processType = b.getString("form_action");
		// Any nonzero column value counts as true: form_confirm sets dirty and form_auto_exit sets
		// ready.
		this.dirty = b.getInt("form_confirm") != 0;
		this.ready = b.getInt("form_auto_exit") != 0;
		
		this.procedureCall = b.getString("sql_action_exec");
		this.statement = b.getString("sql_action_where");
		// The cancel statement is stored in resultField, which isCancellable tests and
		// FormTransaction executes.
		this.resultField = b.getString("sql_action_cancel");
		
		LogUtils.debug(SqlFormAction.this, "init", "Loaded form action='" + this.processType + "' table=" + this.tableName);
	}
	
	@Override
	public ResultSet query(String sql) {
		// The SQL text is sent as the selection of the REMOTE_SQL URI, and the cursor is wrapped
		// as a JDBC-style ResultSet.
		Cursor cursor = this.activity.getContentResolver().query(Constants.REMOTE_SQL, null, sql, null, null);
        return new CursorResultSet(cursor);
	}
	
	@Override
	public ResultSet queryData(String sql) {
		// An expression containing SELECT anywhere, in any case, is wrapped to yield one row. For
		// example, "(SELECT max(id) FROM t)" becomes "SELECT (SELECT max(id) FROM t) FROM
		// systables WHERE tabname = 'systables'". Any other expression becomes the single
		// projection of the TABLE_DUAL URI.
		String upper = sql.toUpperCase(Locale.US);
		Cursor cursor;
		if(upper.indexOf("SELECT") != -1) {
        	cursor = this.activity.getContentResolver().query(Constants.REMOTE_SQL, null,
        			"SELECT " + sql + " FROM systables WHERE tabname = 'systables'", null, null);
		} else {
	        cursor = this.activity.getContentResolver().query(Constants.TABLE_DUAL, new String[] {sql}, null, null, null);
		}
        return new CursorResultSet(cursor);
	}

	@Override
    public void refreshForm() {
    	// check current field availability versus dependency fields integrity
    	
    	// update commit button availability
    	//   but if nothing dirty, always available
    	if(this.button != null) this.button.setEnabled(!hasPendingValues());
    	
    	for(FormColumn f : (ArrayList<FormColumn>) this.fields) {
    		// Underlined fields are skipped and keep their current read-only state.
    		if(f.isUnderlined()) continue;
    		
    		LogUtils.debug(this, "notifyDataChanged",
    				"Checking  '" + f.getColumnName() + "' dependencies=" + f.getFilterColumns());
    		
    		// for every dependent
    		boolean readOnly = true;
    		for(String s : (ArrayList<String>)f.getFilterColumns()) {
	    		try {
	    			if(s.equals(f.getColumnName())) continue;

	        		FormColumn dependent = (FormColumn) this.fieldsByName.get(s);
		    		if(dependent == null)
			    		throw new SQLException("Missing field '" + s + "' in form");
	        		if(!(dependent.getValue().trim().length() > 0) || !dependent.isInputValid())
	        			readOnly = false;
	    		} catch(Exception e) {
	    			// A missing dependency or any other failure writes the error text into this
	    			// field's value; readOnly is untouched and the loop moves to the next
	    			// dependency.
	    			f.setValue((e.getMessage() == null) ? e.toString() : e.getMessage());
	    		}
    		}
    		
    		f.setReadOnly(readOnly);
    	}
    }
    
	@Override
	public void evalDependents(String sql, ArrayList updates) {
		// start an ASYNCTASK process
		new ChangesApplyTask(this, sql, updates).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void evalField(FormColumn field) {
		new AfterEvalTask(this, field).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void logException(String method, Exception e) {
		LogUtils.error(this, method, "ERROR", e);
	}

	@Override
	public void logError(String method, String error) {
		// The method argument is not logged; the warning is tagged with the current logDebug tag,
		// which is null outside a pair.
		LogUtils.warn(this, "<" + this.currentTag + ">", error);
		Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void logDebug(String method, String msg) {
		String spaces = String.format("%" + this.indent + "s", "");
		this.currentTag = method;
		LogUtils.debug(this, spaces + "<" + this.currentTag + ">", msg);
		this.indent++;
	}

	@Override
	public void logMessage(String tag, String msg) {
		LogUtils.debug(this, (tag == null) ? this.currentTag : tag, msg);
	}

	@Override
	public void logEnd(String tag) {
		String spaces = String.format("%" + this.indent + "s", "");
		LogUtils.debug(this, spaces + "</" + this.currentTag + ">", tag);
		this.indent-- ;
		this.currentTag = null;
	}

	@Override
	public void showMessage(String message) {
		Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showInfo(String title, String references) {
		LogUtils.showConfirmationDialog(this.activity, title, references);
	}
	
	public int saveForm() {
		// at least check dirty fields cannot be incomplete
    	for(FormColumn f : (ArrayList<FormColumn>) this.fields) {
    		if(f.isUnderlined()) continue;
    		// The cast requires every non-underlined field to be an RFColumn.
    		RFColumn item = (RFColumn) f;
    		if(item.getEditText().hasFocus() && !f.isInputValid()) {
    			item.getEditText().clearFocus();
    			return 0;
    		}
    	}

    	// process in background
		ProcessExecutor action = this.createExecutor();
		// The process type code picks the dialog title; the executor from createExecutor does the
		// work in the background.
		new FormProgressTask(this, this.getProcessType(), action).execute();
    	
		// Returns 0 on both paths, because the outcome of the save is only known when
		// FormProgressTask finishes.
		return 0;
	}
    
	public void cancel() {
		// 88 selects the "Cancelling transaction" title, and FormTransaction runs the cancel
		// statement and then closes the activity.
		new FormProgressTask(this, 88, new FormTransaction(this)).execute();
	}

	@Override
	@SuppressWarnings("unchecked")
	public int commit() throws SQLException, ParseException {
		// build values
		ContentValues cv = buildValues();

		LogUtils.debug(this, "__executeInsert", "table=" + this.tableName + " VALUES=" + cv);
		// The new row id is parsed from the last path segment of the returned URI, so ".../42"
		// gives 42 and a null URI gives 0. A non-numeric segment throws NumberFormatException.
		Uri newRow = this.activity.getContentResolver().insert(Constants.tableRemoteUri(this.tableName), cv);

		int id;
		if (newRow != null) {
			String strId = newRow.getLastPathSegment();
			LogUtils.debug(this, "__executeInsert", "returned " + strId);
			id = Integer.parseInt(strId);
		} else {
			LogUtils.warn(this, "__executeInsert", "returned no data");
			id = 0;
		}
		
		return id;
	}

	@Override
	public int deleteRows(String condition) throws SQLException, ParseException {
		// build values
		ContentValues cv = buildValues();
		
		LogUtils.debug(this, "__executeDelete", "table=" + this.tableName + " VALUES=" + cv);
		// Each term from splitWhereTerms is used as a key into the built values, in order, to fill
		// the placeholder arguments. For example, terms id and lot take their args from the values
		// of id and lot. An absent or null value raises SQLException before anything is deleted.
		String[] columns = FormatCache.splitWhereTerms(condition);
		String[] args = new String[columns.length];
		for(int i = 0; i < columns.length; i++) {
			String value = cv.getAsString(columns[i]);
			if(value == null)
				throw new SQLException("No such column '" + columns[i] + "'");
			else args[i] = value;
		}
		int rowsCount = this.activity.getContentResolver().delete(Constants.tableRemoteUri(this.tableName), condition, args);
		LogUtils.debug(this, "__executeDelete", "returned " + rowsCount + " row(s) deleted");
		return rowsCount;
	}

	@Override
	public int updateRows(String condition) throws SQLException, ParseException {
		// build values
		ContentValues cv = buildValues();
		
		LogUtils.debug(this, "__executeUpdate", "table=" + this.tableName + " VALUES=" + cv);
		// Arguments are bound as in deleteRows, and the full value set, condition columns
		// included, is written.
		String[] columns = FormatCache.splitWhereTerms(condition);
		String[] args = new String[columns.length];
		for(int i = 0; i < columns.length; i++) {
			String value = cv.getAsString(columns[i]);
			if(value == null)
				throw new SQLException("No such column '" + columns[i] + "'");
			else args[i] = value;
		}
		int rowsCount = this.activity.getContentResolver().update(Constants.tableRemoteUri(this.tableName), cv, condition, args);
		LogUtils.debug(this, "__executeUpdate", "returned " + rowsCount + " row(s) updated");
		return rowsCount;
	}

	@Override
	public ResultSet queryProcedure(String sql) {
		Cursor cursor = this.activity.getContentResolver().query(Constants.REMOTE_SQL, null, sql, null, null);
        return new CursorResultSet(cursor);
	}

	// callback method for internal field
	@Override
	public void executeProcedure(String sql) {
		// Starts the SOAP SQL view activity with the dbms and sql extras; no result is read back
		// here.
		Intent soapIntent = IntentFactory.createIntent((Context) this.activity, "talverix.android.activity.soap.SOAPSQLViewActivity");
		// set connection data
		String dbms = DbmsProvider.getDbms(this.activity);
		soapIntent.putExtra("dbms", dbms);
		// launch sql
		soapIntent.putExtra("sql", sql);
		this.activity.startActivity(soapIntent);
	}
    
	public WMSFormActivity getActivity() { return this.activity; }
	
	/** The back key cancels through the form's cancel statement, when it has one. */
	public boolean isCancellable() { return this.resultField != null; }
	
	/** Forms with a process (not 'N') get the process button. */
	public boolean hasButton() { return this.processType != null && this.processType.length() > 0 && !hasProcessType('N'); }
	
	/** A changed field makes the last process result stale. */
	public void reset() { this.executed = false; }
	
	/** Once all columns are added: conditions of the first field's dependents, then the button state. */
	public void initialize() {
		try {
			// The first field's evaluation runs only when a field exists, and its SQLException is
			// logged so the refresh still runs.
			if (getFieldCount() > 0)
				evalHiddenOrDependencies(0);
		} catch (SQLException e) {
			logException("initialize", e);
		}
		refreshForm();
	}
	
	public void setActionCode(int actionCode) { this.actionCode = actionCode; }
	
	public void setButton(Button button) {
		// Stored before refreshing because refreshForm reads this field to set enablement.
		this.button = button;
    	// update primary button enablement
    	this.refreshForm();
	}

	// fill values at request
    @SuppressWarnings("unchecked")
	private ContentValues buildValues() throws SQLException, ParseException {
    	HashMap filtersValues = new HashMap();
    	
		Map<String, Object> items = this.convertValues(filtersValues);
    	
		ContentValues cv = new ContentValues();
		Set<Map.Entry<String, Object>> rows = items.entrySet();
		// Boolean, Integer and Long keep their types, and a Date is stored as epoch milliseconds.
		// A null becomes an explicit NULL, and anything else, such as a Double 2.5, is stored as
		// the string "2.5".
		for(Map.Entry<String, Object> row : rows) {
			// add or put NULL for every item
			String columnName = row.getKey();
			Object c = row.getValue();
			if(c == null) cv.putNull(columnName);
			else if(c instanceof Boolean)
				cv.put(columnName, (Boolean) c);
			else if(c instanceof Integer)
				cv.put(columnName, (Integer) c);
			else if(c instanceof Long)
				cv.put(columnName, (Long) c);
			else if(c instanceof Date)
				cv.put(columnName, ((Date)c).getTime());
			else cv.put(columnName, String.valueOf(c));
		}
		return cv;
    }
    
    /**
     * Runs an executor's execute off the UI thread behind a spinner. On success it calls the
     * executor's finish and then closes the activity when the form is ready. It uses the outer
     * activity field, and reads the form argument only for the table name in titles.
     */
    class FormProgressTask extends AsyncTask<Void, Void, Exception> {
    	
    	private ProgressDialog dialog;
    	private Form.ProcessExecutor action;
    	
    	@Override
        protected Exception doInBackground(Void... params) {
        	return runInBackground(params);
    	}

        // at the end of doInBackground
        @Override
    	protected void onPostExecute(Exception result) {
        	finishTask(result);
    	}
    	
    	public FormProgressTask(SqlFormAction form, int processType, Form.ProcessExecutor action) {
        	this.action = action;
    		this.dialog = new ProgressDialog(activity);
			this.dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			
			// Any other code is cast to char and shown in an "unknown type" title.
			switch(processType) {
			case 88: this.dialog.setTitle("Cancelling transaction"); break;
			case 80: this.dialog.setTitle("Calling procedure"); break;
			case 83: this.dialog.setTitle("Processing settings"); break;
			case 68: this.dialog.setTitle("Processing delete from " + form.tableName); break;
			case 73: this.dialog.setTitle("Processing insert into " + form.tableName); break;
			case 85: this.dialog.setTitle("Processing update " + form.tableName); break;
			default: this.dialog.setTitle("Processing unknown type '" + (char) processType + "'");
			}
			
	        dialog.show();
    	}

        protected void finishTask(Exception ex) {
        	dialog.dismiss();
            // signal error if needed
            if(ex != null) {
            	LogUtils.showErrorDialog(activity, "Error processing transaction (1)", ex, false);
            } else {
            	try {
            		// A failure in finish gets its own error dialog, and the ready check below
            		// still runs after it.
            		this.action.finish();
            	} catch(Exception e) {
            		LogUtils.showErrorDialog(activity, "Error processing transaction (2)", e, false);
            	}
				// exit task
				if(isReady())
					activity.finish();
            }
        }
        
        protected Exception runInBackground(Void... params) {
        	try {
        		// Any exception from execute is returned rather than thrown, so onPostExecute
        		// receives it on the UI thread.
        		this.action.execute();
	        } catch(Exception e) {
	        	return e;
	        }
    		return null;
        }
    }

}
