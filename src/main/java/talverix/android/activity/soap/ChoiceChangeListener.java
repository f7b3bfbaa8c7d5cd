package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnMultiChoiceClickListener} to track each choice change
 */
class ChoiceChangeListener implements DialogInterface.OnMultiChoiceClickListener {
    
    final MultiChoiceDialogListener parent;
    /**
     * Constructor
     * 
     * @param parent {@link MultiChoiceDialogListener} parent
     */
    ChoiceChangeListener(MultiChoiceDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,int which,boolean isChecked) {
        // Written on every tick, so parent.checked holds the live state before OK or Cancel; which
        // is the item's position in items.
        parent.checked[which] = isChecked;
    }    
}
