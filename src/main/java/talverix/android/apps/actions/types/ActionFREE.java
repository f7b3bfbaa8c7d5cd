/*
 * Action type with no behaviour in either a service or an activity. It never needs an activity and
 * only supplies the free icon.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;

import talverix.android.apps.R;

public class ActionFREE extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_free;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
