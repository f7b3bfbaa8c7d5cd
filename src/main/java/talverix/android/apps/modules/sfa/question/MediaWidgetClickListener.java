/*
 * Starts media capture for a question when it is clicked. An IOException is shown in an error
 * dialog, while other exceptions still propagate.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;

import java.io.IOException;

final class MediaWidgetClickListener implements View.OnClickListener {
    private final Question question;
    private final SurveyActivity activity;

    MediaWidgetClickListener(Question question, SurveyActivity activity) {
        this.question = question;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            question.getMediaHandler().launchCapture(question);
        }
        catch (IOException e) {
            LogUtils.showErrorDialog(activity, "createMediaWidget", e, false);
        }
    }
}
