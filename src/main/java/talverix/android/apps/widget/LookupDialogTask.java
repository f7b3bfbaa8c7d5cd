/*
 * The owner names the description column (m_colmatch) and receives the chosen key through
 * valueSelected and setValid. doInBackground returns the cursor, or stores the exception in error
 * and returns null. onPostExecute, on the UI thread, turns the rows into position-matched keys and
 * labels, preselects the row whose key equals current, and shows a single choice dialog whose
 * onClick maps the picked position back to its key.
 */
package talverix.android.apps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;

import java.util.ArrayList;

/**
 * Loads the rows of a lookup table off the UI thread, from the local table when it exists and from
 * the server otherwise, and lets the user pick one value in a list dialog.
 */
class LookupDialogTask extends AsyncTask<Void, Void, Cursor> implements DialogInterface.OnClickListener {

    final LookupTextView owner;
    final Activity activity;
    final String table;
    final String column;
    final String cond;
    final String title;
    final String current;
    /**
     * Keys in dialog order; onClick needs keys.get(which) to match the label at the same position.
     */
    private final ArrayList<String> keys = new ArrayList<String>();
    private Exception error;

    LookupDialogTask(LookupTextView owner, Activity activity, String table, String column, String cond, String title, String current) {
        this.owner = owner;
        this.activity = activity;
        this.table = table;
        this.column = column;
        this.cond = cond;
        this.title = title;
        this.current = current;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        try {
            // A null or empty condition means no WHERE clause at all.
            String where = (cond != null && cond.length() > 0) ? cond : null;
            if (Constants.existsTable(activity.getContentResolver(), table)) {
                return activity.getContentResolver().query(Constants.tableUri(table),
                        new String[]{"rowid _id", column, owner.m_colmatch}, where, null, column);
            }
            // The server query sorts by its first column, which is the key column.
            String qry = "SELECT " + column + ", " + owner.m_colmatch + " FROM " + table
                    + (where != null ? " WHERE " + where : "") + " ORDER BY 1";
            return activity.getContentResolver().query(Constants.REMOTE_SQL, null, qry, null, "cache");
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        // A failed query and a null cursor both stop here with an error dialog; only the null
        // cursor reports "No rows for" the table.
        if (error != null || cursor == null) {
            LogUtils.showErrorDialog(activity, "showDialog", error != null ? error : new Exception("No rows for " + table), false);
            return;
        }
        ArrayList<String> labels = new ArrayList<String>();
        int checked = -1;
        int keyIndex = cursor.getColumnIndexOrThrow(column);
        // getColumnIndex gives -1 when the description column is absent, and then every label is
        // the bare key.
        int descIndex = cursor.getColumnIndex(owner.m_colmatch);
        while (cursor.moveToNext()) {
            String key = cursor.getString(keyIndex);
            String desc = descIndex >= 0 ? cursor.getString(descIndex) : null;
            // checked stays -1 when no key equals current, so no item starts selected.
            if (key != null && key.equals(current)) checked = keys.size();
            keys.add(key);
            // The label is "key - desc", or the key alone when desc is null or equals it; e.g. key
            // A1 and desc Red give "A1 - Red", and a null key shows as "null".
            labels.add(desc == null || desc.equals(key) ? String.valueOf(key) : key + " - " + desc);
        }
        cursor.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(labels.toArray(new CharSequence[labels.size()]), checked, this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the same position in keys; the owner gets the key and is marked valid
        // before the dialog closes.
        String value = keys.get(which);
        owner.valueSelected(value);
        owner.setValid();
        dialog.dismiss();
    }
}
