/*
 * Autocomplete field that looks up values in a table column, with a second match column used for
 * the dropdown text and for an optional related text widget. Whether the table exists locally
 * decides the behaviour. Local tables get a cursor dropdown when they have under 10000 cached
 * rows, and they are validated locally. Other tables are validated by a blocking ValidationTask,
 * and the field is disabled when there is no network. Subclasses receive chosen values through
 * valueSelected, and any edit resets the validity flag that hasValidSelection checks.
 */
package talverix.android.apps.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLUtils;
import talverix.android.font.NetworkUtils;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

public abstract class LookupTextView extends AutoCompleteTextView implements TextWatcher {

	/**
	 * Content URI of the looked-up table; the helper classes in this package read these
	 * package-private fields directly.
	 */
	Uri m_tabname;
	String m_colname;
	/**
	 * Column whose text the dropdown shows and the related widget receives.
	 */
	String m_colmatch;
	/**
	 * Extra SQL condition appended with AND, or null for none.
	 */
	String m_qrycond;
	private EditText m_txtmatch;
	private boolean m_is_local;
	/**
	 * True only between setValid and the next text change.
	 */
	private boolean m_is_valid;

	public abstract void valueSelected(String pString);

	public LookupTextView(Context context,String tabname,String colname,String colmatch, String qrycond) throws SQLException {
		this(context,Constants.tableUri(tabname),colname,colmatch,qrycond);
	}

	public LookupTextView(Context context,Uri tabname,String colname,String colmatch, String qrycond) throws SQLException {
		super(context);
		m_tabname=tabname;
		m_colname=colname;
		m_colmatch=colmatch;
		m_qrycond=qrycond;
		m_is_local=Constants.existsTable(context.getContentResolver(), tabname);
		setSingleLine();
		if (m_is_local) {
			SQLBean bean=new SQLBean(tabname);
			int rowsCount=bean.getCachedRowCount();
			// Larger local tables get no dropdown, so filtering never runs on them.
			if (rowsCount<10000) {
				__enableAutoComplete();
			}
		} else {
			// A remote table cannot be checked without a connection, so the field is disabled and
			// greyed.
			if (!NetworkUtils.isConnectedOrConnecting(context)) {
				setEnabled(false);
				setBackgroundColor(Color.GRAY);
			}
		}
		// The view listens to its own text so that every edit clears the validity flag.
		addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// nothing to do
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// field gets invalidated when text is changed
		m_is_valid=false;
	}

	public void setRelatedTextWidget(EditText txtmatch) {
		m_txtmatch=txtmatch;
	}

	public boolean isLocal() {
		return m_is_local;
	}

	public void setValid() {
		m_is_valid=true;
	}

	/**
	 * Returns true when the text is an existing value. When the flag is set, no query runs;
	 * otherwise the check is an exact match on the value column plus the extra condition. A
	 * disabled remote field counts as invalid.
	 */
	public boolean hasValidSelection(Activity activity) throws InterruptedException, ExecutionException {
		Cursor cr=null;
		boolean val=true;
		String cond="";
		if (m_qrycond!=null)
			cond=" AND "+m_qrycond;
		if (m_is_valid) {
			val=true;
			// no change since last validation, no need for another one-skip it
			LogUtils.debug(this, "hasValidSelection", "Field " + m_tabname + "." + m_colname + " is set to valid, ignoring SQL check");
		} else {
			cr=null;
			if (isLocal()) {
				cr=getContext().getContentResolver().query(m_tabname,
						new String[]{"rowid _id",m_colname,m_colmatch},
						m_colname+" = '"+SQLUtils.escape(getText().toString())+"'"+cond,
						null,null);
			} else {
				if (isEnabled()) {
					AsyncTask<Void, Void, Cursor> qryremote=new ValidationTask(this, activity, cond);
					qryremote.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// get() blocks the caller until the background query finishes, then returns
					// its cursor, or null on error.
					cr=qryremote.get();
				}
			}
			if (cr!=null) {
				String cmatch="";
				// Moving to the first row, back before it and then forward lands on the first row,
				// and moveToNext returns true only if such a row exists.
				cr.moveToFirst();
				cr.moveToPrevious();
				if (cr.moveToNext()) {
					cmatch = cr.getString(cr.getColumnIndexOrThrow(m_colmatch));
					val=true;
				} else {
					val=false;
				}
				cr.close();
				// The related widget gets the first row's match text, or an empty string when
				// nothing matched.
				if (m_txtmatch!=null)
					m_txtmatch.setText(cmatch);
			} else {
				val=false;
			}
		}
		return val;
	}

	/**
	 * Opens a list of the values of column in table (filtered by cond) under the given title, or
	 * the field name when the title is empty, with the current value checked.
	 */
	public void showDialog(String column, String title, String cond, String table, Activity activity, String field, String current) {
		String caption = (title != null && title.length() > 0) ? title : field;
		new LookupDialogTask(this, activity, table, column, cond, caption, current).execute();
	}

	/**
	 * The adapter starts with no cursor. FilterQueryRunner supplies one for each typed constraint,
	 * ColumnStringConverter puts the match text into the field when a row is chosen, and
	 * ItemClickSelector reports the value.
	 */
	private void __enableAutoComplete() {
		int[] uiids = new int[] {
				android.R.id.text1
		};
		String[] nfids = new String[] {
				m_colmatch
		};
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
				android.R.layout.simple_dropdown_item_1line,
				null,
				nfids,
				uiids,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		adapter.setCursorToStringConverter(new ColumnStringConverter(this));
		adapter.setFilterQueryProvider(new FilterQueryRunner(this,this));
		setAdapter(adapter);
		Context context=getContext();
		setOnItemClickListener(new ItemClickSelector(this, context));
	}

}
