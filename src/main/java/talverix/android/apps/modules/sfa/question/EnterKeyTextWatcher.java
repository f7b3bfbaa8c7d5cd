/*
 * Triggers barcode validation when the entered text ends with a newline, such as the trailing
 * newline that scanners emit.
 */
package talverix.android.apps.modules.sfa.question;

import android.widget.TextView;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.util.TextCallback;

final class EnterKeyTextWatcher implements TextCallback {

    EnterKeyTextWatcher() {
    }

    @Override
    public void onTextReady(TextView v, CharSequence buff) {
        String entryString = buff.toString();

        if (entryString.length() > 0 && entryString.endsWith("\n")) {
            BarcodeEditText barcodeView = ((BarcodeEditText)v);
            // Fields without a validator are left alone, so the newline stays in the text.
            if (barcodeView.getValidator() != null) {
                barcodeView.validate();
            }
        }
    }
}
