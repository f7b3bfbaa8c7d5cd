/*
 * Handles the OK press of an edit dialog: saves the editor's row, cancels the dialog and requeries
 * the adapter's cursor so its data includes the change.
 */
package talverix.android.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CursorAdapter;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;

class SaveClickListener implements DialogInterface.OnClickListener {
    final RecordEditor owner;
    final DatabaseManager database;
    final CursorAdapter adapter;
    final Activity activity;

    SaveClickListener(RecordEditor owner, DatabaseManager database, CursorAdapter adapter, Activity activity) {
        this.owner = owner;
        this.database = database;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            owner.save(database);
            dialog.cancel();
            adapter.getCursor().requery();
        } catch (Exception ex) {
            LogUtils2.showError(activity, "onClick", ex);
        }
    }
}
