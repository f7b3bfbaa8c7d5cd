/*
 * Runs a named object on a server through SoapClient and shows the result set it returns. onCreate
 * reads the intent extras and starts the background process. run makes the SOAP call and stores
 * the response or the error. onProcessFinished then shows error text in a scroll view, or pushes
 * the result set onto the application and loads it. useSoap starts true and turns false after a
 * successful load, so later run and onProcessFinished calls fall through to the parent activity.
 */
package talverix.android.activity.renders;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.SoapClient;
import talverix.android.soap.parsers.ObjectResponseParser;
import talverix.android.log.LogUtils2;

import java.util.HashMap;

/**
 * Executes a sql object and renders the resultset it returns.
 */
public class RenderResultSetActivityOfSQLOBJ extends RenderResultSetActivity {

	private String dbms, code, cond, cols, vars;
	private int mode;

	/**
	 * Chooses between the SOAP path and the inherited behaviour in both run and onProcessFinished.
	 */
	private boolean useSoap = true;

	private ObjectResponseParser response;

	/**
	 * Executes a command, receives its result and opens a resultset view
	 * 
	 * @param savedInstanceState
	 *            bundle with transient content
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the isFromPos extra changes the defaults. It forces mode 1, which later becomes the
		// result set's view index, and sets edit mode 0.
		if (Boolean.valueOf(getIntent().getExtras() != null ? getIntent()
				.getExtras().getBoolean("isFromPos") : false)) {
			useSoap = true;
			mode = 1;
			setEditMode(0);
		}

		beginInsert();
	}

	private void beginInsert() {
		// Requires the intent to carry an extras bundle. Any key that is absent leaves its field
		// null.
		dbms = getIntent().getExtras().getString("dbms");
		code = getIntent().getExtras().getString("code");
		cond = getIntent().getExtras().getString("cond");
		cols = getIntent().getExtras().getString("cols");
		vars = getIntent().getExtras().getString("vars");

		getListener().showStatus(app.getConnectionInfo(), "Running object " + code);
		startProcess();
	}

	// ///////////////////////////////////////////////////////////////////////
	// Code for running the object and receiving results
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public void run() {
		if (useSoap) {
			try {

				SoapClient client = new SoapClient(app, getListener());
				// cols and vars are parsed into maps here, and a null string reaches the client as
				// a null map.
				response = client.execute(dbms, code, cond, parseParams(cols),
						parseParams(vars), "xml", true);

			} catch (Exception e) {
				// The exception is stored, not thrown, so onProcessFinished can report it.
				// endProcess runs in finally whether or not the call failed.
				setError(e);
			} finally {
				endProcess();
			}
		} else {
			super.run();
		}
	}

	@Override
	public void onProcessFinished() {
		if (useSoap) {
			// Checks run in a fixed order: a stored exception first, then an error inside the
			// response, then a missing response.
			if (getError() != null) {
				showMessage(LogUtils2.stackTraceOf(getError(), false));
			} else if (response != null) {
				if (response.hasError()) {
					showMessage(LogUtils2.stackTraceOf(response.getException(), false));
				} else {
					try {
						// no errors, we have a reader
						ExtendedResultSet rs = response.getResult();
						rs.setViewIndex(mode);
						app.pushResultSet(rs);
						// Cleared before loadResultSet so that any later process cycle uses the
						// parent implementation instead of calling the server again.
						useSoap = false;
						loadResultSet();
					} catch (Exception e) {
						showMessage(LogUtils2.stackTraceOf(e, false));
					}
				}
			} else {
				showMessage("No response");
			}
		} else {
			super.onProcessFinished();
		}
	}

	/**
	 * Replaces the whole content view with scrollable text. It is used for error traces and for a
	 * missing response.
	 */
	private void showMessage(String s) {
		ScrollView scrollView = new ScrollView(this);

		TextView tv = new TextView(this);
		scrollView.addView(tv);
		tv.setText(s);

		setContentView(scrollView);
	}

	/**
	 * Splits a string such as a=1&_VAR_b=2 into {a=1, b=2}. The _VAR_ prefix is dropped and pieces
	 * without '=' are skipped. Only the first '=' splits, so x=y=z gives x -> y=z. A repeated name
	 * keeps its last value. Null input returns null.
	 */
	private static HashMap parseParams(String parametros) {
		if (parametros == null)
			return null;

		String[] params = parametros.split("&");
		HashMap paramsMap = new HashMap();
		for (int i = 0; i < params.length; i++) {
			int delim = params[i].indexOf('=');
			if (delim != -1) {
				String paramName = params[i].substring(0, delim);
				if (paramName.startsWith("_VAR_"))
					paramName = paramName.substring("_VAR_".length());
				paramsMap.put(paramName,
						params[i].substring(delim + 1));
			}
		}
		return paramsMap;
	}

}
