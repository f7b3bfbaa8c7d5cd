/*
 * Validates the text typed into a soft-reference field each time it is ready. It marks the
 * question valid or invalid, shows or clears an error on the lookup view, and then stores the text
 * as the value.
 */
package talverix.android.apps.modules.sfa.question;

import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.util.TextCallback;
import talverix.android.apps.widget.LookupTextView;
import talverix.android.font.StringUtils;

final class SoftRefTextValidator implements TextCallback {
    private final SurveyActivity activity;
    private final Question question;

    SoftRefTextValidator(Question question, SurveyActivity surveyActivity) {
        this.question = question;
        this.activity = surveyActivity;
    }

    @Override
    public void onTextReady(TextView v, CharSequence buff) {
        try {
            // Blank or whitespace-only text becomes null, which both selects the branch below and
            // becomes the stored value.
            String newValue = StringUtils.nullIfBlank(buff.toString());
            LinearLayout compound = (LinearLayout) question.getUIWidget().view;
            // The first child of the question's compound layout must be the LookupTextView; other
            // layouts fail the cast and end in the error dialog.
            LookupTextView actionButton = (LookupTextView) compound.getChildAt(0);

            // An empty entry counts as valid, so leaving the field blank is never flagged.
            if (newValue == null) {
                question.setValid(true);
                actionButton.setError(null);
            } else {
                // Text that does not match a valid selection marks the question invalid and shows
                // the "not found" label on the field.
                boolean hasValidSelection = actionButton.hasValidSelection(activity);
                question.setValid(hasValidSelection);
                if (!hasValidSelection)
                    actionButton.setError(DICConfig.getLabel("sqlbean_softref_notfound"));
                else
                    actionButton.setError(null);

            }

            // The value is stored even when invalid, so the typed text is kept while the question
            // stays marked invalid.
            question.setValue(newValue);
        } catch (Exception e1) {
            LogUtils.showErrorDialog(activity, "Could not validate soft reference", e1, false);
        }
    }

}
