/*
 * Handles a click that runs the barcode field's validation, but only when the field holds some
 * text.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;

final class ClearTextClickListener implements View.OnClickListener {
    final BarcodeEditText view;

    ClearTextClickListener(BarcodeEditText view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.getText().toString().length() > 0)
            view.validate();
    }
}
