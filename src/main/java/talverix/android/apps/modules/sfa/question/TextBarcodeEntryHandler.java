/*
 * Validation callback for a barcode field. It cleans the entered text, plays the checkout sound
 * and stores the cleaned text as the question's value.
 */
package talverix.android.apps.modules.sfa.question;

import talverix.android.apps.R;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;

final class TextBarcodeEntryHandler extends BarcodeEditText.ScanCallback {

    final BarcodeEditText view;
    final SurveyActivity activity;
    final Question question;

    TextBarcodeEntryHandler(BarcodeEditText barEdit, SurveyActivity activity, Question question) {
        this.view = barEdit;
        this.activity = activity;
        this.question = question;
    }

    @Override
    public void onValidate() {
        // Every newline is removed before trimming, so " 123\n" becomes "123".
        String value = view.getText().toString().replace("\n", "").trim();
        try {
            activity.playSound(R.raw.checkout);
        }
        catch (Exception e1) {
            // A sound failure only puts an error message on the field, falling back to toString
            // when the message is null.
            view.setError(e1.getMessage() != null ? e1.getMessage() : e1.toString());
        }
        // The value is stored whether or not the sound played.
        question.setValue(value);
    }

}
