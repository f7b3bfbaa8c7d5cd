/*
 * When the dialog's positive button is clicked, writes the values of all checked choices into the
 * parent's input, joined by | in item order. For example, with item values A, B and C and only A
 * and C checked, the text becomes A|C. With nothing checked, the text becomes empty.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for confirm selection on click
 */
class ConfirmSelectionListener implements DialogInterface.OnClickListener {
    final MultiChoiceDialogListener parent;

    ConfirmSelectionListener(MultiChoiceDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,int which) {
        StringBuilder buffer = new StringBuilder();
        for (int sel=0;sel<parent.checked.length;sel++) {    
            if (parent.checked[sel]) {
                if (buffer.length()>0) {
                    buffer.append("|");
                }
                buffer.append(parent.items[sel].getValue());
            }
        }
        parent.input.setText(buffer.toString());
    }
}
