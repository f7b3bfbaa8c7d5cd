/*
 * Wraps an image view that shows a question's media. Clearing puts back the handler's placeholder
 * icon and deletes the stored bytes through the activity.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.ImageView;

import talverix.android.apps.modules.sfa.SurveyActivity;

final class ImageHolder extends QuestionWidget {
    private final ImageView imageView;
    private final Question question;
    private final SurveyActivity surveyActivity;

    ImageHolder(View d, ImageView i, Question q, SurveyActivity activity) {
        super(d);
        this.imageView = i;
        this.question = q;
        this.surveyActivity = activity;
    }

    @Override
    public void clear() {
        // The icon is restored first, so the view no longer shows media whose bytes are about to
        // be deleted.
        this.imageView.setImageResource(question.getMediaHandler().getIconResource());
        surveyActivity.deleteQuestionBytes(question);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.imageView.setEnabled(enabled);
    }
}
