package talverix.android.activity.soap;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import talverix.android.market.R;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

/**
 * Listener to display multi choice options
 * 
 */
class MultiChoiceDialogListener implements View.OnClickListener {
    /**
     * Associated {@link SOAPOBJFormActivity}
     */
    final SOAPOBJFormActivity activity;
    
    /**
     * Title of the dialog
     */
    final String title;
    
    /**
     * {@link ChoiceItem}[] with the options
     */
    final ChoiceItem[] items;
    
    /**
     * boolean[] with the selection states
     */
    final boolean[] checked;
    
    /**
     * {@link EditText} with the holder
     */
    final EditText input;
    
    /**
     * Constructor
     * 
     * @param activity {@link SOAPOBJFormActivity}
     * @param title {@link String} title of the dialog
     * @param items {@link ChoiceItem}[]
     * @param checked selection states
     * @param input {@link EditText} holder
     */
    MultiChoiceDialogListener(SOAPOBJFormActivity activity,String title,
            ChoiceItem[] items,boolean[] checked,EditText input) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.checked = checked;
        this.input = input;
    }

    /**
     * Each click builds a new dialog over the same checked array, so ticks made before Cancel are
     * still shown the next time it opens.
     */
    @Override
    public void onClick(View view) {
        // items and checked must have the same length, since checked[i] holds the state of
        // items[i].
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMultiChoiceItems(items, checked, new ChoiceChangeListener(this))
                .setPositiveButton(R.string.action_ok,new ConfirmSelectionListener(this))
                .setNegativeButton(R.string.action_cancel,new CancelClickListener(this))
                .create()
                .show();        
    }
    
}
