package talverix.android.activity.soap;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Configure saving changes with a new name
 */
class SaveTextDialogListener implements DialogInterface.OnClickListener {

    final SOAPOlapHistoryActivity.HistoryAdapter holder;
    final EditText text;
    final int index;
    
    /**
     * Constructor
     * 
     * @param holder {@link SOAPOlapHistoryActivity.HistoryAdapter}
     * @param text {@link EditText}
     * @param index saved index
     */
    SaveTextDialogListener(SOAPOlapHistoryActivity.HistoryAdapter holder,EditText text,int index) {
        this.holder = holder;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        // All four fields are set, and the dialog cancelled, before startTask(2), so they are in
        // place when the task starts.
        holder.activity.saveName = text.getText().toString();
        holder.activity.saveIndex = index;
        holder.activity.viewState = 1;
        holder.activity.runState = 1;
        dialog.cancel();
        holder.activity.startTask(2);
    }
}
