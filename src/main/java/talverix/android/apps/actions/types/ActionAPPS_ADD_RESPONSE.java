/*
 * Service-side action that builds its intent through SurveyActivity.answerQuestionAction and sets
 * a fixed result text.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;

import talverix.android.apps.R;
import talverix.android.apps.modules.sfa.SurveyActivity;

import java.sql.SQLException;

public class ActionAPPS_ADD_RESPONSE extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_assign_response;
		}

	@Override
	public void executeInService(Service serviceContext)
			throws SQLException
		{
		// intent and resultText are fields that writeToParcel writes, so they travel with the
		// action if it is parcelled after execution.
		intent = SurveyActivity.answerQuestionAction(serviceContext, this);
		resultText = "Assign responded";
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
