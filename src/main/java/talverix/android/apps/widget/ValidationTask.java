/*
 * Checks a remote lookup field's text off the UI thread and returns a cursor with the matching
 * value and match columns for hasValidSelection. A modal progress dialog covers the query.
 * onPostExecute dismisses it and shows any stored exception in an error dialog.
 */
package talverix.android.apps.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLUtils;

class ValidationTask extends AsyncTask<Void,Void,Cursor> {

    final LookupTextView owner;
    final Activity activity;
    final String condition;
    private ProgressDialog progressDialog;
    private Exception error;

    ValidationTask(LookupTextView owner, Activity activity, String condition) {
        super();
        this.owner=owner;
        this.activity=activity;
        this.condition=condition;
    }

    @Override
    protected void onPreExecute() {
        progressDialog=ProgressDialog.show(activity, "Checking data", "Please wait...", true);
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return queryRemote(params);
    }

    @Override
    protected void onPostExecute(Cursor result) {
        showResult(result);
    }

    protected void showResult(Cursor cr) {
        progressDialog.dismiss();
        if (error!=null) {
            LogUtils.showErrorDialog(activity, "onPostExecute", error, false);
        }
    }

    protected Cursor queryRemote(Void... params) {
        String qry;
        try {
            if (owner.m_colname.equals(owner.m_colmatch)) {
                // When both columns are the same, the second is aliased coldesc, so the result
                // still has two distinctly named columns.
                qry = "SELECT " + owner.m_colname + ", " + owner.m_colmatch + " coldesc FROM " + Constants.tableOf(owner.m_tabname) + " WHERE " + owner.m_colname + " = '" + SQLUtils.escape(owner.getText().toString()) + "'" + condition;
            } else {
                qry = "SELECT " + owner.m_colname + ", " + owner.m_colmatch + " FROM " + Constants.tableOf(owner.m_tabname) + " WHERE " + owner.m_colname + " = '" + SQLUtils.escape(owner.getText().toString()) + "'" + condition;
            }
            // The SQL is passed as the selection to the remote SQL content URI, with "cache" in
            // the sort-order argument.
            return owner.getContext().getContentResolver().query(Constants.REMOTE_SQL,null,qry,null,"cache");
        } catch (Exception sqex) {
            this.error=sqex;
        }
        return null;
    }

}
