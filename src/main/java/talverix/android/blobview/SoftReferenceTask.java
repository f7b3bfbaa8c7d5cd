/*
 * Checks a changed referenced value against the server off the UI thread. onPreExecute shows a
 * progress dialog. doInBackground calls SoapClient.executeExist with the reference's label, title
 * and unit plus the entered text. onPostExecute applies the returned row data. The data goes to
 * the parser's result metadata when a parser exists, and to the owner's change listener otherwise.
 * A null result shows either the caught exception or a no-match error on the field.
 */
package talverix.android.blobview;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.SoapClient;

import java.sql.SQLException;
import java.util.HashMap;

class SoftReferenceTask extends AsyncTask {

	final FocusChangeListener host;
	ProgressDialog progressDialog;
	Exception exception;

	SoftReferenceTask(FocusChangeListener focusChangeListener) {
		host = focusChangeListener;
	}

	@Override
	protected void onPostExecute(Object result) {
		// This runs on the UI thread, which is why the dialog and the views are touched here.
		applyResult((HashMap) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(host.activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("Validating");
		progressDialog.setMessage(host.owner.matchReference.getLabel());
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first string is used: the field text passed by FocusChangeListener.
		return queryMatch((String[]) params);
	}

	protected HashMap queryMatch(String... params) {
		HashMap rowdata = null;
		try {
			rowdata = new SoapClient((mainApplication) host.activity.getApplicationContext(), null).executeExist(
					host.resultSet.getDatabaseType(), host.owner.matchReference.getLabel(), host.owner.matchReference.getTitle(), params[0],
					host.owner.matchReference.getUnit(), false, true);
		} catch (Exception e) {
			// Kept for applyResult on the UI thread, and rowdata stays null so that branch is
			// reached.
			exception = e;
		}
		return rowdata;
	}

	protected void applyResult(HashMap rowdata) {
		// Dismissed first, so the dialog closes whatever the outcome.
		progressDialog.dismiss();
		if (rowdata != null) {
			// With a parser, its object definition receives the data; otherwise the change listener does.
			if (host.resultSet.hasParser()) {
				host.resultSet.getParser().getResultMeta().setColumnValues(host.owner.matchReference.getLabel(), rowdata);
			} else {
				try {
					// changeListener is set here, because this task is only started by the focus
					// listener, which is installed only when changeListener is non-null.
					host.owner.changeListener.updateSoftReferences(host.owner.matchReference.getLabel(), rowdata);
				} catch (SQLException e) {
					LogUtils2.showError(host.activity, "Error updating rowview", e, false);
				}
			}
		} else if (exception != null) {
			host.owner.showError(exception.toString());
			LogUtils2.showError(host.activity, "Error in executeExist", exception, false);
		} else {
			// A null result with no exception means no row matched the text.
			host.owner.showError("No match");
		}
	}
}
