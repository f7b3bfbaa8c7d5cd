package talverix.android.apps.modules.sfa;

import android.view.View;

import talverix.android.apps.log.LogUtils;

/**
 * The copy icon of a repeated group adds one more copy after the highest one. The answers are saved
 * and the survey reopens, so the copy is built with the others.
 */
class CopyQuestionListener implements View.OnClickListener {

	final SurveyActivity activity;
	final SurveyActivity.TaskContainer container;

	CopyQuestionListener(SurveyActivity activity, SurveyActivity.TaskContainer container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		if (!activity.isEditable())
			return;
		try {
			activity.__insertRepeatedResponses(container.getSeqno(), container.getAskCode2());
			activity.new SaveTask(true).execute(1);
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity, "Unable to copy the group", e, false);
		}
	}
}
