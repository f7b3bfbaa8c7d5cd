/*
 * Handles a click that discards a question's captured media. It resets the media handler before
 * refreshing the question's UI data, so the refreshed UI reflects the emptied handler.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

final class ClearMediaClickListener implements View.OnClickListener {
    private final Question question;

    ClearMediaClickListener(Question question) {
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        question.getMediaHandler().reset();
        question.resetUIData();
    }
}
