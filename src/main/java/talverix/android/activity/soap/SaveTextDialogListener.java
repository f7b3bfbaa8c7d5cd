package talverix.android.activity.soap;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Configure saving changes with a new name
 */
class SaveTextDialogListener implements DialogInterface.OnClickListener {

    final SOAPOlapHistoryActivity.FavoriteRow holder;
    final EditText text;
    final int index;
    
    /**
     * Constructor
     * 
     * @param holder {@link SOAPOlapHistoryActivity.FavoriteRow}
     * @param text {@link EditText}
     * @param index saved index
     */
    SaveTextDialogListener(SOAPOlapHistoryActivity.FavoriteRow holder,EditText text,int index) {
        this.holder = holder;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        // All four fields are set, and the dialog cancelled, before startTask(2), so they are in
        // place when the task starts.
        holder.activity.filterText = text.getText().toString();
        holder.activity.startRow = index;
        holder.activity.rowCount = 1;
        holder.activity.rowLimit = 1;
        dialog.cancel();
        holder.activity.selectTab(2);
    }
}
