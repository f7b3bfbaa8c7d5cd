/*
 * Opens a question's captured media for viewing when it is clicked. Any failure is reported in an
 * error dialog instead of propagating.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;

final class MediaActionClickListener implements View.OnClickListener {
    private final Question question;
    private final SurveyActivity activity;

    MediaActionClickListener(Question question, SurveyActivity activity) {
        this.question = question;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // A click on an empty handler does nothing, so there is no viewer to open before any
            // media has been captured.
            if (!question.getMediaHandler().isEmpty())
                question.getMediaHandler().viewMedia(question);
        }
        catch (Exception e) {
            LogUtils.showErrorDialog(activity, "createMediaWidget", e, false);
        }
    }
}
