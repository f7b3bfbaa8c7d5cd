/*
 * Launches a lookup screen, either a local SQLite result set or a remote SOAP form chosen by class
 * name, and can copy the value picked there back into an EditText. Callers use one of the static
 * start methods, which store parameters in static fields shared with the new instance, and then
 * start this activity. onCreate disables the origin field and runs run() on a new thread, which
 * builds the intent from those fields. With an origin field it waits in onActivityResult, writes
 * the selected value and re-enables the field; without one it starts the target and finishes.
 */
package talverix.android.apps.sql;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import talverix.android.apps.Constants;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;

public class SQLExistActivity extends Activity implements Runnable {
	/**
	 * Extra keys shared with the target screen: the two softref column names are sent, and the
	 * selected value and row set are read back.
	 */
	private static final String STATIC_SOFTREF_COLDEST = "coldest";
	private static final String STATIC_SELECTED_ROWSET="selected-rowset";
	private static final String STATIC_SELECTED_VALUE="selected-value";
	private static final String STATIC_SOFTREF_COLORIG = "colorig";
	/**
	 * Launch parameters live in static fields, so the most recent start call decides what the next
	 * instance does; they also hold references to the caller's EditText views.
	 */
	static EditText m_edit_orig;
	private static EditText m_edit_dest;
	private static String m_tabname;
	private static String m_where;
	private static String m_order_by;
	private static String m_coldest;
	private static String m_colorig;
	private static String m_dbms;
	private static String m_cond;
	private static String m_auxdest;
	private static boolean m_remote;
	

	/**
	 * Browse only: m_edit_orig is null, so run() starts the target without waiting for a result.
	 */
	public static void startLocal(Activity activity, String tabname,String where,String order_by) {
		m_remote=false;
		m_dbms=null;
		m_cond=null;
		m_tabname=tabname;
		m_where=where;
		m_order_by=order_by;
		m_coldest=null;
		m_colorig=null;
		m_edit_orig=null;
		activity.startActivity(new Intent(activity, SQLExistActivity.class));
	}
	
	/**
	 * The value picked in the local list is written into edit_orig; coldest and colorig are
	 * forwarded as extras.
	 */
	public static void startLocalExist(Activity activity, String tabname,
			String where, String coldest, String colorig, EditText edit_orig,String order_by) {
		
		m_remote=false;
		m_dbms=null;
		m_cond=null;
		m_tabname=tabname;
		m_where=where;
		m_order_by=order_by;
		m_coldest=coldest;
		m_colorig=colorig;
		m_edit_orig=edit_orig;
		m_auxdest=null;
		m_edit_dest=null;
		activity.startActivity(new Intent(activity, SQLExistActivity.class));
		
	}
	
	/**
	 * code becomes the table name, ref the destination column and name the origin column; where is
	 * cleared and cond is sent instead.
	 */
	public static void startRemote(Activity activity, String dbms,
			String code, String ref, String name,String cond, EditText edit_orig,String auxdest,EditText edit_dest) {
		
		m_remote=true;
		m_dbms=dbms;
		m_cond=cond;
		m_tabname=code;
		m_where=null;
		m_coldest=ref;
		m_colorig=name;
		m_auxdest=auxdest;
		m_edit_orig=edit_orig;
		m_edit_dest=edit_dest;
		activity.startActivity(new Intent(activity, SQLExistActivity.class));
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The field stays disabled while the lookup is open and is re-enabled in onActivityResult
		// or after a launch failure.
		if (m_edit_orig!=null)
			m_edit_orig.setEnabled(false);
		
		new Thread(this).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    m_edit_orig.setEnabled(true);
	    
	    switch(requestCode) {
	    // The only request code that run() uses.
	    case Constants.INTENT_DO_CHECK_EXIST :
	    	if (resultCode==RESULT_OK) {
	    		// column is read only for the debug log.
	    		String column=data.getStringExtra(STATIC_SOFTREF_COLORIG);
		    	String selected_value=data.getStringExtra(STATIC_SELECTED_VALUE);
		    	Bundle selected_rowset=data.getBundleExtra(STATIC_SELECTED_ROWSET);
		    	
		    	String m_value=null;
	    		if (selected_rowset!=null ) {
	    			if (m_auxdest!=null)
	    			{
	    				// Row-set keys are table-qualified, so with m_tabname "ITEMS" and
	    				// m_auxdest "PRICE" this reads "ITEMS.PRICE"; a missing key clears the
	    				// field.
	    				m_value=selected_rowset.getString(m_tabname+"."+m_auxdest);
	    				m_edit_dest.setText(m_value!=null?m_value:"");
	    				
	    			}
	    			// Joins every row-set entry as name=value, separated by commas, for the log
	    			// line below; this replaces the auxiliary value held in m_value.
	    			StringBuilder sb=new StringBuilder();	    			
	    			for (String name : selected_rowset.keySet()) {
	    				if (sb.length()>0)
	    					sb.append(",");
	    				
	    				sb.append(name+"="+selected_rowset.getString(name));
	    			}
	    			m_value=sb.toString();
	    		}
	    			
	    		LogUtils.debug(this,"onActivityResult","column "+column+"='"+selected_value+"' auxdest='"+m_auxdest+"' edittext="+m_edit_orig+" row-set="+m_value);
	    		// Reached only on RESULT_OK, so a cancelled lookup leaves the text unchanged but
	    		// still re-enables the field.
	    		m_edit_orig.setText(selected_value);
	    	}
	    	break;
	    default:
	    	LogUtils.warn(this,"onActivityResult","unssuported return code "+requestCode);	    	
	    }
	    
	    // Finishes in every case, so this activity never stays on the back stack after the lookup
	    // returns.
	    finish();
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	@Override
	public void run() {
		try {
			Intent intent;
			if (m_remote) {
				// The target is resolved by class name; if it cannot be started,
				// ActivityNotFoundException is handled below.
				intent=IntentFactory.createComponentIntent((Context) this,"talverix.android.activity.soap.SOAPOBJFormActivity");
				intent.putExtra("dbms", m_dbms);
				intent.putExtra("code", m_tabname);
				if (m_cond!=null)
					intent.putExtra("cond", m_cond);
	
				intent.putExtra("type","xml-softref");
			} else {
				intent=IntentFactory.createComponentIntent((Context) this,"talverix.android.activity.renders.RenderResultSetActivityOfSQLITE");
				intent.putExtra("tabname", m_tabname);
				intent.putExtra("order_by", m_order_by);
			}
			// Sent for both targets; it is null in remote mode.
			intent.putExtra("where", m_where);
	
			if (m_edit_orig!=null)
			{
				intent.putExtra(STATIC_SOFTREF_COLDEST, m_coldest);
				intent.putExtra(STATIC_SOFTREF_COLORIG, m_colorig);
				// The request code must match the case in onActivityResult.
				startActivityForResult(intent,Constants.INTENT_DO_CHECK_EXIST);
			}
			else {
				// No result is expected, so this activity finishes straight after starting the
				// target.
				startActivity(intent);
				finish();
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			if (m_edit_orig!=null) {
				final String message=e.toString();
				// run() executes on the worker thread, so the error is posted to run on the view's
				// UI thread.
				m_edit_orig.post(new Runnable() {
				 	public void run() {
						m_edit_orig.setEnabled(true);
						m_edit_orig.setError(message);					
					}
			    });
			}
			finish();
		}
	}
}
