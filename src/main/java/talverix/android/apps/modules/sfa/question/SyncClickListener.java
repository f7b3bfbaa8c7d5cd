/*
 * Starts syncing the packages named in the question's ask text when it is clicked, and reports
 * failures in an error dialog.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;

final class SyncClickListener implements View.OnClickListener {
    final SurveyActivity activity;
    final Question question;

    SyncClickListener(Question question, SurveyActivity activity) {
        this.question = question;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            String askText = question.getAskText();
            // The ask text is split on commas, so "A,B" gives {"A", "B"}. Empty or null ask text
            // falls back to {"*"}. Blanks around commas are not trimmed.
            String[] packages = (askText != null && askText.length() > 0) ? askText.split(",") : new String[] { "*" };
            // Both the fixed 8 and the true flag go straight to IntentFactory.startSyncTables.
            IntentFactory.startSyncTables(activity, 8, packages, true);
        }
        catch (Exception e1) {
            LogUtils.showErrorDialog(activity, "__getStartSyncWidget", e1, false);
        }
    }
}
