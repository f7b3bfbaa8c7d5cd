/*
 * Runs a server-side object by its code over SOAP and shows what comes back. Static start methods
 * pack the request into intent extras. onCreate reads them, and callExecute picks a path: a ready
 * column map goes straight to executeForm, while a vars string is parsed first. executeForm copies
 * the request into fields and starts the background process. Its run fetches the form definition
 * when needed, may hand off to SOAPOBJFormActivity for missing inputs, and executes the object.
 * onProcessFinished then routes the parsed response to a viewer, a result-set screen, a map or the
 * printer manager.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.geometry.GeometricRows;
import talverix.android.jdbc.data.Described;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapClient;
import talverix.android.soap.parsers.ObjectFormParser;
import talverix.android.soap.parsers.ObjectResponseParser;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.util.DialogHelper;
import talverix.android.util.MimeUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

public class SOAPOBJViewActivity extends BaseActivity {

	/**
	 * executeForm copies the request into these fields so run and showRenderedResult can read it;
	 * colOrig and colDest come from the intent in onCreate and are passed on to the result-set
	 * screen.
	 */
	private String dbms, code, cond, type, colOrig, colDest;

	/** caller that receives the rendered result set, set by the soft reference start methods */
	private static Activity formActivity;

	private mainApplication app;

	private SoapClient soapClient;

	private ObjectResponseParser response;

	private Bundle extras;

	/**
	 * A non-null cols makes run skip fetching the form definition; vars holds the input values
	 * that are checked against that form.
	 */
	private HashMap cols, vars;

	private boolean forceReload;

	/**
	 * Starts a soft-reference lookup for aForm. The remapper's label is sent as the object code
	 * and the caller's code as the condition. The remapper's name and title become the origin and
	 * destination columns, which later make showRenderedResult launch for aForm's result.
	 */
	public static void startWithDescribed(Activity aForm, String dbms, String code, Described remapper) {
		formActivity = aForm;
		Intent intentView = new Intent("talverix.android.activity.soap.SOAPOBJViewActivity");
		intentView.putExtra("dbms", dbms);
		intentView.putExtra("code", remapper.getLabel());
		intentView.putExtra("cond", code);
		intentView.putExtra("type", "xml-softref");
		intentView.putExtra("colorig", remapper.getName());
		intentView.putExtra("coldest", remapper.getTitle());
		aForm.startActivity(intentView);
	}

	/**
	 * Like startWithDescribed, but passes a prepared column map, so callExecute goes straight to
	 * executeForm and run skips the form fetch.
	 */
	public static void startWithMaps(Activity aForm, String dbms, String code, HashMap map, HashMap varMap,
			String colOrig, String colDest) {
		formActivity = aForm;
		Intent intentView = new Intent("talverix.android.activity.soap.SOAPOBJViewActivity");
		intentView.putExtra("dbms", dbms);
		intentView.putExtra("code", code);
		intentView.putExtra("cols", map);
		intentView.putExtra("vars", varMap);
		intentView.putExtra("type", "xml-softref");
		intentView.putExtra("colorig", colOrig);
		intentView.putExtra("coldest", colDest);
		aForm.startActivity(intentView);
	}

	/**
	 * Passes vars as one string, so parseAndExecute will split it; formActivity is not changed
	 * here.
	 */
	public static void startWithVars(Activity aForm, String dbms, String code, String cond, String vars, String type) {
		Intent intentView = new Intent("talverix.android.activity.soap.SOAPOBJViewActivity");
		intentView.putExtra("dbms", dbms);
		intentView.putExtra("code", code);
		intentView.putExtra("cond", cond);
		intentView.putExtra("vars", vars);
		intentView.putExtra("type", type);
		aForm.startActivity(intentView);
	}

	/**
	 * Used once inputs are gathered: cols and vars arrive as maps, and whenever cols is non-null
	 * the form check in run is skipped.
	 */
	public static void startFromForm(SOAPOBJFormActivity formActivity, String dbms, String code, String cond,
			HashMap cols, HashMap vars, String type) {
		Intent intentView = new Intent("talverix.android.activity.soap.SOAPOBJViewActivity");
		intentView.putExtra("dbms", dbms);
		intentView.putExtra("code", code);
		intentView.putExtra("cond", cond);
		intentView.putExtra("cols", cols);
		intentView.putExtra("vars", vars);
		intentView.putExtra("type", type);
		formActivity.startActivity(intentView);
	}

	// --------------------------------- Android LifeCycle --------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		extras = getIntent().getExtras();
		colOrig = getIntent().getExtras().getString("colorig");
		colDest = getIntent().getExtras().getString("coldest");
		LogUtils2.logDebug(this, "onCreate", "root=" + isTaskRoot() + " saved bundle=" + savedInstanceState
				+ " intent bundle=" + extras + " parent=" + getParent());
		// Execution starts on every creation, so a recreated activity runs the object again.
		callExecute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// forceReload is only read here; when it is true, the object is executed again on each
		// resume.
		if (forceReload) {
			LogUtils2.logDebug(this, "onResume", " link process == true force reload");
			callExecute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 with RESULT_OK forwards the selection. Any result, including a
		// cancel, finishes this activity so control returns to its caller.
		switch (requestCode) {
		case 1: // check exist request
			if (resultCode == RESULT_OK) {
				transferIntentDataBack(this, intent);
			}
			break;
		}
		finish();
	}

    /**
     * Copies the selected row, table, columns, value and row bundle from the result intent into a
     * new intent and sets it as act's OK result; a missing selected-row becomes 0.
     */
    public static void transferIntentDataBack(Activity act, Intent intent) {
        int rowSelected = intent.getIntExtra("selected-row", 0);
        String tabDest = intent.getStringExtra("selected-tabdest");
        String colDest = intent.getStringExtra("selected-coldest");
        String colOrig = intent.getStringExtra("selected-colorig");
        String value = intent.getStringExtra("selected-value");
        Bundle rowset = intent.getBundleExtra("selected-rowset");
        LogUtils2.logDebug(act, "transferIntentDataBackToCaller", "INTENT_DO_CHECK_EXIST rowSelected=" + rowSelected + " tabdest=" + tabDest + " coldest=" + colDest + " colorig=" + colOrig + " value=" + value + " rowset="+rowset);
        Intent exist2Intent = new Intent();
        exist2Intent.putExtra("selected-row", rowSelected);
        exist2Intent.putExtra("selected-tabdest", tabDest);
        exist2Intent.putExtra("selected-coldest", colDest);
        exist2Intent.putExtra("selected-colorig", colOrig);
        exist2Intent.putExtra("selected-value", value);
        exist2Intent.putExtra("selected-rowset", rowset);
        LogUtils2.logDebug(act, "transferIntentDataBackToCaller", "returning from checkExist=" + exist2Intent.getExtras().toString());
        act.setResult(RESULT_OK, exist2Intent);
    }

	// ---------------------------------- Custom Methods ---------------------------------

	private void callExecute() {
		LogUtils2.logDebug(this, "__callExecute", "Executing form with cols: " + extras.get("cols"));
		// A cols extra selects the map path; without it, vars is read as a query-style string.
		if (extras.get("cols") != null) {
			this.executeForm(extras.getString("dbms"), extras.getString("code"), extras.getString("cond"),
					(HashMap) extras.get("cols"), (HashMap) extras.get("vars"), extras.getString("type"));
		} else {
			this.parseAndExecute(extras.getString("dbms"), extras.getString("code"), extras.getString("cond"), extras
					.getString("vars"), extras.getString("type"));
		}
	}

	/**
	 * Builds the variable map from a string such as "_VAR_id=5&name=a=b&flag". Each part is split
	 * at its first '=', a leading _VAR_ is dropped, and parts without '=' are skipped, giving id=5
	 * and name=a=b. A null vars yields an empty map, and cols goes on as null so run fetches the
	 * form.
	 */
	private void parseAndExecute(String dbms, String code, String cond, String vars, String type) {
		int equalIndex;
		HashMap varMap = new HashMap();
		if (vars != null) {
			String[] mapVars = vars.split("&");
			for (int i = 0; i < mapVars.length; i++) {
				equalIndex = mapVars[i].indexOf('=');
				if (equalIndex != -1) {
					String name = mapVars[i].substring(0, equalIndex);
					if (name.startsWith("_VAR_"))
						name = name.substring("_VAR_".length());
					varMap.put(name, mapVars[i].substring(equalIndex + 1));
				}
			}
		}
		this.executeForm(dbms, code, cond, null, varMap, type);
	}

	private void executeForm(String dbms, String code, String cond, HashMap cols, HashMap vars, String type) {
		getListener().updateMessage(app.getConnectionInfo(), "Running application " + code);
		this.dbms = dbms;
		this.code = code;
		this.cond = cond;
		this.cols = cols;
		this.vars = vars;
		// run takes no arguments, so the request must be in fields before startProcess.
		this.type = type;
		startProcess();
	}

	@Override
	public void run() {
		try {
			soapClient = new SoapClient(app, getListener());
			// Without a column map, the form definition is fetched first. If the vars do not
			// complete it, the form screen is opened and run returns with response still null, so
			// onProcessFinished just finishes this activity.
			if (cols == null) {
				ObjectFormParser formParser = soapClient.getQuery(dbms, code);
				if (formParser.hasError()) {
					setError(formParser.getException());
					return;
				}
				if (formParser.getForm() == null) {
					setError(new Exception("No object form returned in response"));
					return;
				}
				if (!formParser.getForm().isCompleted(vars)) {
					SOAPOBJFormActivity.startWithOptions(this, dbms, code, cond, vars);
					return;
				}
			}
			// Print types are requested as their plain formats, e.g. pdf-print is sent as pdf. The
			// field keeps pdf-print, so showRenderedResult later sends the file to the printer
			// manager.
			String realType = this.type;
			if (this.type.equals("pdf-print"))
				realType = "pdf";
			else if (this.type.equals("asc-print"))
				realType = "asc";
			response = soapClient.execute(dbms, code, cond, cols, vars, realType, true);
		} catch (Exception e) {
			setError(e);
		} finally {
			// endProcess runs on every exit, including the early returns above.
			endProcess();
		}
	}

	@Override
	public void onProcessFinished() {
		// The checks run in order: a thrown error first, then an error carried inside the
		// response, then rendering. formActivity is cleared whenever there is an error or a
		// response.
		if (getError() != null) {
			formActivity = null;
			LogUtils2.showError(this, "SOAPOBJViewActivity", getError(), true);
		} else if (response != null) {
			if (response.hasError()) {
				LogUtils2.showError(this, "SOAPOBJViewActivity", response.getException(), true);
			} else {
				showRenderedResult();
			}
			formActivity = null;
		} else {
			finish();
		}
	}

	public void showRenderedResult() {
		// A SQL sub-response is rendered as a result set; otherwise a returned file is viewed or
		// printed.
		SqlResponseParser seqResponse = response.getSubParser();
		if (seqResponse != null) {
			try {
				// add object to recent list
				app.getDatabase().addRecentObject(app.getConnection().getId(), dbms, code, seqResponse.getSqlUser());
				// show sqlresponse resultset
				ExtendedResultSet rs = seqResponse.getResult();
				rs.setScrollable(true);
				// A 1x1 result is shown by its content: zero rows gives a toast, a column with a
				// native type is drawn on a map, and anything else is read as bytes from row 1,
				// column 1.
				if (rs.isSingleValue()) {
					LogUtils2.logDebug(this, "__display", "rendering 1x1 on ResultSet with " + rs.getRowCount() + " row(s)");
					if (rs.getRowCount() == 0) {// Zero rows !!
						DialogHelper.showToast(this, R.string.no_binary_row);
					} else if (rs.getMetaInfo().hasNativeType(1)) { // Geometry data, render on map
						showMap(rs, seqResponse.getSqlUser());
					} else {
						rs.absolute(1);
						byte[] data = rs.getBytes(1);
						if (data != null && data.length > 0) {
							String type = seqResponse.getTitle();
							LogUtils2.logDebug(this, "__display", "sqlresponse returned xml resultset of type 1x1 binary type '" + type + "'");
							// A generic octet-stream title is replaced by a type guessed from the
							// bytes themselves.
							if ("application/octet-stream".equals(type)) {
								type = MimeUtils.getContentType(data);
								LogUtils2.logDebug(this, "__display", "As mime is octect-stream MimeUtils explore returned type '" + type + "'");
							}
							app.runViewerOfData(this, type, data, true);
						} else {
							DialogHelper.showToast(this, R.string.no_binary_data);
							finish();
						}
					}
				} else {
					LogUtils2.logDebug(this, "__display", "sqlresponse returned xml resultset of type regular, formactivity="+formActivity+" colorig="+colOrig+" coldest="+colDest);
					setTitle(seqResponse.getSqlUser());
					// With a stored caller, the result set is launched for that caller's result
					// and this screen closes. With only colDest, it is launched for this
					// activity's result, which onActivityResult forwards. Otherwise it is shown
					// plainly and this screen closes.
					if (formActivity != null) {
						RenderResultSetActivityOfResultSet.launchForResult(formActivity, rs, seqResponse.getSqlUser(), colOrig, colDest);
						formActivity = null;
						finish();
					} else if (colDest != null) {
						RenderResultSetActivityOfResultSet.launchForResult(this, rs, seqResponse.getSqlUser(), colOrig, colDest);
					} else {
						RenderResultSetActivityOfResultSet.launch(this, rs, seqResponse.getSqlUser());
						finish();
					}
				}
			} catch (Exception e) {
				LogUtils2.showError(this, "SOAPOBJViewActivity", e, true);
			}
		} else if (response != null && response.getFile() != null) {
            // The field type decides here, not the local one above: print types go to the printer
            // manager with the file path, and others open in a viewer picked from the MIME type of
            // the file extension.
            if (!type.equals("pdf-print") && !type.equals("asc-print")) {
                String fileType = response.getType();
                File f = response.getFile();
                LogUtils2.logDebug(this, "__display", "Rendering response object with extension '" + fileType + "' on file '" + f + "' of " + f.length() + " bytes");
                app.runViewerOfFile(this, ExtendedResultSet.mimeTypeFor(fileType), f);
                finish();
            } else {
                Intent printIntent = new Intent("talverix.android.activity.printers.PrinterManagerActivity");
                printIntent.putExtra("file_name", response.getFile().getAbsolutePath());
                startActivity(printIntent);
                finish();
			}
		} else {
			LogUtils2.showInfoDialog(this, code, "No data received from server", true);
		}
	}

	private void showMap(ExtendedResultSet rs, String user) throws SQLException {
		// A map needs the maps library reported by the settings; without it, only a toast is
		// shown.
		if (app.getSettings().isMapsLibraryPresent()) {
			RenderChannelMapActivity.launch(this, user, 0.0, 0.0, "map", new GeometricRows(this, rs));
		} else {
			DialogHelper.showNoMapsToast(this);
		}
	}

}
