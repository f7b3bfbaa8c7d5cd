/*
 * Needs an activity: starts the activity named by the intent action in the first path segment of
 * the action URI, with request code 3. In a service it does nothing.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import talverix.android.apps.R;

public class ActionAPPS_ACTIVITY extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return true;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_redirect;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		ctx.startActivityForResult(new Intent(getTargetValue()), 3);
		}
	}
