/*
 * Wraps an EAN entry field as a question widget. Clearing removes the question's stored EANs
 * through the activity rather than touching the field.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;

final class EanListHolder extends QuestionWidget {
    final SurveyActivity activity;
    final BarcodeEditText eanSeries;
    private final Question question;

    EanListHolder(View d, SurveyActivity activity, Question question, BarcodeEditText eanSeries) {
        super(d);
        this.activity = activity;
        this.question = question;
        this.eanSeries = eanSeries;
    }

    @Override
    public void clear() {
        // Deletes the collected EANs kept by the activity for this question, not the text in the
        // entry field.
        activity.deleteQuestionEans(question);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the entry field is toggled; EANs already collected stay as they are.
        this.eanSeries.setEnabled(enabled);
    }

}
