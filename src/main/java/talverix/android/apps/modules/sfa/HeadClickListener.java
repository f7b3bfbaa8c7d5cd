/*
 * Opens the map for the survey's assignment when the header is tapped. The intent comes from
 * SurveyActivity.getAssignMapIntent, given the activity's assign user, type and number.
 */
package talverix.android.apps.modules.sfa;

import android.view.View;
import android.widget.Toast;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.SystemInfo;

/**
 * A tap on the survey header (customer and date) shows the assignment on the visits map.
 */
class HeadClickListener implements View.OnClickListener {

	final SurveyActivity activity;

	HeadClickListener(SurveyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Without an installed maps app, the user gets a long toast and no activity is started.
		if (!new SystemInfo(activity).hasMapsInstalled()) {
			Toast.makeText(activity, DICConfig.getLabel("no_maps_installed"), Toast.LENGTH_LONG).show();
			return;
		}
		// A failure to build or start the intent is shown in an error dialog and is not thrown on.
		try {
			activity.startActivity(SurveyActivity.getAssignMapIntent(activity, activity.getAssignUser(),
					activity.getAssignType(), activity.getAssignNumber()));
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity, "Unable to show the assignment on the map", e, false);
		}
	}
}
