package talverix.android.apps.modules.sfa;

import android.content.DialogInterface;

/**
 * Confirms cancelling the survey: it is saved with state 3 (cancelled).
 */
class CancelConfirmListener implements DialogInterface.OnClickListener {

	final SurveyActivity activity;

	CancelConfirmListener(SurveyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.new SaveTask(false).execute(3);
	}
}
