package talverix.android.apps.modules.sfa;

import android.content.DialogInterface;

/**
 * Closes the warning shown when the survey check expression fails; the survey stays open.
 */
class ValidateErrorListener implements DialogInterface.OnClickListener {

	final SurveyActivity activity;

	ValidateErrorListener(SurveyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
