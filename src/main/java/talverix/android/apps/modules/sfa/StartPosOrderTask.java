package talverix.android.apps.modules.sfa;

import android.content.Intent;

import talverix.android.apps.log.LogUtils;

/**
 * Saves the survey as in progress, then opens the POS cart for an order. The cart returns the
 * order's serie and number to SurveyActivity with request code 7.
 */
class StartPosOrderTask extends SurveyActivity.SaveTask {

	final SurveyActivity activity;
	final Intent launchIntent;

	StartPosOrderTask(SurveyActivity activity, boolean closeActivity, Intent launchIntent) {
		activity.super(closeActivity);
		this.activity = activity;
		this.launchIntent = launchIntent;
	}

	@Override
	protected void onResult(Exception asyncError) {
		if (progress != null)
			progress.dismiss();

		if (asyncError != null) {
			LogUtils.showErrorDialog(activity, "Saving task", asyncError, false);
		} else {
			activity.startActivityForResult(launchIntent, SurveyActivity.INTENT_RESULT_TYPE_ORDER);
		}
	}
}
