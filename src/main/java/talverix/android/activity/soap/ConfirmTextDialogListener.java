package talverix.android.activity.soap;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listen for confirm saving
 */
class ConfirmTextDialogListener implements DialogInterface.OnClickListener {

    final SOAPOlapHistoryActivity.HistoryAdapter holder;
    final EditText text;
    final int index;
    
    ConfirmTextDialogListener(SOAPOlapHistoryActivity.HistoryAdapter holder,EditText text,int index) {
        this.holder = holder;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        // Does the same as SaveTextDialogListener: same fields, state values 1 and task 2.
        holder.activity.saveName = text.getText().toString();
        holder.activity.saveIndex = index;
        holder.activity.viewState = 1;
        holder.activity.runState = 1;
        dialog.cancel();
        holder.activity.startTask(2);
    }
}
