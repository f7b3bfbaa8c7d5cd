/*
 * Validation callback for a barcode field that removes newlines, trims the text, plays the
 * checkout sound and saves the result as the question's value.
 */
package talverix.android.apps.modules.sfa.question;

import talverix.android.apps.R;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;

final class TextBarcodeEntryHandlerAlt extends BarcodeEditText.ScanCallback {

    final BarcodeEditText view;
    final SurveyActivity activity;
    final Question question;

    TextBarcodeEntryHandlerAlt(BarcodeEditText barEdit, SurveyActivity activity, Question question) {
        this.view = barEdit;
        this.activity = activity;
        this.question = question;
    }

    @Override
    public void onValidate() {
        // Example: "\n 456 \n" has its newlines removed and is trimmed to "456".
        String value = view.getText().toString().replace("\n", "").trim();
        try {
            activity.playSound(R.raw.checkout);
        }
        catch (Exception e1) {
            // If playing the sound throws, the message, or toString when there is none, is shown
            // as an error on the field.
            view.setError(e1.getMessage() != null ? e1.getMessage() : e1.toString());
        }
        // This runs after the sound attempt, so a failed sound still saves the value.
        question.setValue(value);

    }

}
