/*
 * Runs validation on the barcode field when Enter is pressed on a reader keyboard.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.KeyEvent;
import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;

final class ReaderEnterKeyListener implements View.OnKeyListener {

    final BarcodeEditText view;

    ReaderEnterKeyListener(BarcodeEditText barEdit) {
        this.view = barEdit;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean m = false;
        // Acting only on ACTION_DOWN validates once per press, not again on key-up.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            m = true;
            view.validate();
        }
        // The result is true only for Enter key-down, which consumes that event. Every other key
        // returns false so the field still processes it normally.
        return m;
    }
}
