/*
 * Validates a barcode field whenever it holds text. It clears the question's value on empty text,
 * except for the first empty text seen.
 */
package talverix.android.apps.modules.sfa.question;

import android.widget.TextView;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.util.TextCallback;

final class ValueTextWatcher implements TextCallback {

    /**
     * This flag makes the first empty notification a no-op; every later one clears the value.
     */
    private boolean removedOnce = false;
    final Question question;

    ValueTextWatcher(Question question) {
        this.question = question;
    }

    @Override
    public void onTextReady(TextView v, CharSequence buff) {
        // Non-empty text runs validation only when the field has a validator, and it never sets
        // the value directly.
        if (buff.toString().length() > 0) {
            BarcodeEditText barcodeView = ((BarcodeEditText)v);
            if (barcodeView.getValidator() != null) {
                barcodeView.validate();
            }
        }
        else {
            // Example: empty, empty gives no change and then a value of ""; clearing the text
            // later again sets "".
            if (removedOnce)
                question.setValue("");
            else
                removedOnce = true;
        }
    }
}
