/*
 * Service-side action that broadcasts talverix.android.core.ACTION_RECEIVED with message_code SYNC
 * and the raw action string as message_data. The sync itself is left to whatever receives that
 * broadcast.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import talverix.android.apps.R;

public class ActionCORE_SYNC extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_syncro;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		final Intent intent = new Intent("talverix.android.core.ACTION_RECEIVED");
		intent.putExtra("message_data", action);
		intent.putExtra("message_code", "SYNC");
		serviceContext.sendBroadcast(intent);
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
