package talverix.android.apps.modules.sfa;

import android.view.View;

import java.util.ArrayList;

/**
 * The discard icon of a copy of a repeated group deletes that copy's answers. The answers left are
 * saved and the survey reopens without the copy.
 */
class DiscardGroupListener implements View.OnClickListener {

	final SurveyActivity activity;
	final ArrayList questions;

	DiscardGroupListener(SurveyActivity activity, ArrayList questions) {
		this.activity = activity;
		this.questions = questions;
	}

	@Override
	public void onClick(View v) {
		if (!activity.isEditable())
			return;
		activity.__deleteRepeatedResponses(questions);
		activity.new SaveTask(true).execute(1);
	}
}
