/*
 * Builds an editable form for one table row described by the fragment's arguments, wraps it in a
 * ScrollView, and asks before discarding unsaved edits when back is pressed. onCreateView selects
 * the row into an SQLBean, overlays any default values, builds the SQLEditForm kept in m_form, and
 * may register a commit listener and hide columns. If any step inside the try throws, the view
 * shows the stack trace instead of the form. The hosting activity forwards key presses to
 * handleKeyDown, which relies on the m_form built by onCreateView.
 */
package talverix.android.apps.sql;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.ParcelableHashMap;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class SQLEditFragment extends Fragment {
    /**
     * Keys under which callers put values in the fragment's argument Bundle; only KEY_TABNAME is
     * required, because the title and the table URI fall back on it.
     */
    public static final String KEY_TABNAME = "tabname";
    public static final String KEY_SELECTION = "selection";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SELECTION_ARGS = "selection_args";
    public static final String KEY_RESET_CACHE ="reset_caches_on_commit";
    public static final String KEY_DEFAULTS = "default_values";
    public static final String KEY_HIDDEN_COLUMNS = "hidden_columns";
	protected SQLEditForm m_form;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);

	    String title=getArguments().getString(KEY_TITLE);
	    String tabname=getArguments().getString(KEY_TABNAME);
	    String selection=getArguments().getString(KEY_SELECTION);
	    String[] selection_args=getArguments().getStringArray(KEY_SELECTION_ARGS);
        String[] hidden_columns=getArguments().getStringArray(KEY_HIDDEN_COLUMNS);
	    boolean reset_caches= getArguments().getBoolean(KEY_RESET_CACHE,false);
	    // This read sits outside the try, so a value of another type under KEY_DEFAULTS throws
	    // ClassCastException here rather than reaching the error view.
	    ParcelableHashMap defaults=(ParcelableHashMap)getArguments().get(KEY_DEFAULTS);

	    getActivity().getActionBar().setTitle(title!=null ? title:tabname);
	    
	    ScrollView scrollView;
	    
		try {

		    SQLBean bean=new SQLBean(Constants.tableUri(tabname));
		    bean.select(selection, selection_args,false);

		    // Defaults are set after the select, with each key and value cast to String.
		    if (defaults!=null)
		        for ( Map.Entry row : (Set<Map.Entry>) defaults.getMap().entrySet())
		            bean.setString((String) row.getKey(), (String) row.getValue());

		    m_form=new SQLEditForm(getActivity(),bean);

		    // The listener is only registered when KEY_RESET_CACHE is true; the argument defaults
		    // to false.
		    if (reset_caches)
		    	m_form.addTransactionListener(new SQLTransactionListener() {
					
					@Override
					public void beforeCommit() {}
					
					@Override
					public void afterCommit() throws SQLException {
						// After each successful commit, getInstance is called with true for both
						// the POS and the USR configuration.
						POSConfig.getInstance(getActivity().getContentResolver(),true);
						USRConfig.getInstance(getActivity().getContentResolver(),true);
					}
				});

            // Runs after the form is built, so it looks up the fields that the form created from
            // the bean.
            if (hidden_columns!=null)
                for ( String column : hidden_columns) {
                    m_form.get(column).setVisible(false);
                }

		    scrollView=new ScrollView(getActivity());	    		    		    
		    scrollView.addView(m_form);
		} catch (Exception ex) {
		    LogUtils.trace("E",this,"onCreate",ex.toString(),ex);
		    
		    TextView text=new TextView(getActivity());
		    text.setText(LogUtils.getStackTrace(ex,false));
		    
		    scrollView=new ScrollView(getActivity());
		    scrollView.addView(text);
		}

		return scrollView;
	}

	/**
	 * Returns null before onCreateView runs or when the form could not be built.
	 */
	public SQLEditForm getSQLEditForm() {
		return m_form;
	}

	/**
	 * Handles event delegating from activity
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Returns false when the back key finds unsaved edits and the dialog is shown, and true in
		// every other case, including keys other than back.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && m_form != null && m_form.isModified()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(DICConfig.getLabel("title_info"));

			builder.setMessage(DICConfig.getLabel("sqlbean_commit_changes"))
			.setCancelable(false)
			.setPositiveButton(DICConfig.getLabel("action_ok"),
					new DialogInterface.OnClickListener() {
				// OK closes the dialog and then commits; a commit failure is reported in an error
				// dialog, and the fragment stays open either way.
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					try {
						m_form.commit();
					} catch (Exception ex) {
						LogUtils.showErrorDialog(getActivity(), "onKeyDown", ex, true);			            	
					}
				}
			})
			.setNegativeButton(DICConfig.getLabel("action_cancel"),
					new DialogInterface.OnClickListener() {
				// Cancel only closes the dialog and leaves the edits in the form.
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.show();

		} else
			handled=true;

		return handled;
	}
}
