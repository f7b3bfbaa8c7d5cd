/*
 * Runs one SQL statement on a named database through the SOAP client and hands the outcome to a
 * result renderer. startView supplies dbms and sql. The optional colorig and coldest extras make
 * it launch the renderer for a result and relay that result to its own caller. startQuery sets a
 * progress message and starts the process, run executes the query and records any error, and
 * onProcessFinished shows the error or renders.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.util.DialogHelper;

import java.sql.SQLException;

public class SOAPSQLViewActivity extends BaseActivity {

	private mainApplication app;
	private SqlResponseParser parser;
	private String dbmsName;
	private String sql;
	private String originColumn;
	private String destColumn;

	public static void startView(Activity activity, String dbms, String sql) {
		Intent intent = new Intent(activity, SOAPSQLViewActivity.class);
		intent.putExtra("dbms", dbms);
		intent.putExtra("sql", sql);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		dbmsName = getIntent().getExtras().getString("dbms");
		sql = getIntent().getExtras().getString("sql");
		// Optional pair; startView sets neither, so for that path both stay null and the plain
		// render path is used.
		originColumn = getIntent().getExtras().getString("colorig");
		destColumn = getIntent().getExtras().getString("coldest");
		// A missing dbms or sql is thrown and caught here, so an error is shown instead of a query
		// being run.
		try {
			if (dbmsName == null)
				throw new IllegalArgumentException("dbms can not be null");
			if (sql == null)
				throw new IllegalArgumentException("sql can not be null");
			if (originColumn != null) {
				assert(destColumn != null);
			}
			setTitle(sql);
			startQuery();
		}
		catch(Exception ex) {
			LogUtils2.showError(this, "Unable to start Activity", ex, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils2.logDebug(this, "onActivityResult", "result code=" + resultCode + " intent=" + data);
		setResult(resultCode, data);
		finish();
	}

	private void startQuery() {
		getListener().updateMessage(app.getConnectionInfo(), "Processing sql on "+dbmsName);
		startProcess();
	}
	@Override
	public void run() {
		try {
			// A parser that reports an error is handled like a thrown exception, through setError.
			parser = new SoapServerClient(app, getListener()).executeQuery(dbmsName, sql, true);
			if (parser.hasError())
				setError(parser.getException());
		}
		catch(Exception e1) {
			setError(e1);
		}
		finally {
			endProcess();
		}
	}
	@Override
	public void onProcessFinished() {
		if (getError() != null) {
			LogUtils2.showError(this, "SOAPSQLViewActivity", getError(), true);
		}
		else {
			renderResult();
		}
	}
	/**
	 * Shows the result of executing the query
	 */
	public void renderResult() {
		try {
			// A statement without rows (no result set) reports its row count and closes. With a
			// column pair the activity stays open until onActivityResult. Without one it closes
			// right after launching the renderer.
			if (parser.getResult() == null) {
				DialogHelper.showToast(this, "Done... " + parser.getSqlCount() + " row(s)");
				finish();
			}
			else if (originColumn != null)
				RenderResultSetActivityOfResultSet.launchForResult(this, parser.getResult(), sql, originColumn, destColumn);
			else {
				RenderResultSetActivityOfResultSet.launch(this, parser.getResult(), sql);
				finish();
			}
		}
		catch (Exception sqlex) {
			LogUtils2.showError(this, "SOAPSQLViewActivity", sqlex, true);
		}
	}
}
