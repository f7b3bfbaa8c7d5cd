/*
 * On confirm, stores the typed text as the history activity's filterText and sets startRow to
 * index, with rowCount and rowLimit both 1. It then cancels the dialog and selects tab 2. All
 * fields are assigned before selectTab is called.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listen for confirm saving
 */
class ConfirmTextDialogListener implements DialogInterface.OnClickListener {

    final SOAPOlapHistoryActivity.FavoriteRow holder;
    final EditText text;
    final int index;
    
    ConfirmTextDialogListener(SOAPOlapHistoryActivity.FavoriteRow holder,EditText text,int index) {
        this.holder = holder;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        holder.activity.filterText = text.getText().toString();
        holder.activity.startRow = index;
        holder.activity.rowCount = 1;
        holder.activity.rowLimit = 1;
        dialog.cancel();
        holder.activity.selectTab(2);
    }
}
