/*
 * Handles the negative button of the multi-choice dialog built by MultiChoiceDialogListener. The
 * click runs no code, so the dialog closes and the input field keeps its previous text.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for cancel selection button click
 *
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final MultiChoiceDialogListener parent;
    
    CancelClickListener(MultiChoiceDialogListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog,int which) {
    }    
}
