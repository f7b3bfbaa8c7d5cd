/*
 * Service-side action that builds its intent through CalendarActivity.buildAssignIntentFromAction
 * and sets a fixed result text.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;

import talverix.android.apps.R;
import talverix.android.apps.modules.sfa.CalendarActivity;

import java.sql.SQLException;

public class ActionAPPS_NEW_ASSIGN extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_assign;
		}

	@Override
	public void executeInService(Service serviceContext)
			throws SQLException
		{
		// intent and resultText are fields that writeToParcel writes, so they travel with the
		// action if it is parcelled after execution.
		intent = CalendarActivity.buildAssignIntentFromAction(serviceContext, this);
		resultText = "New assign";
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
