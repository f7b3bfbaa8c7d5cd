/*
 * Needs an activity: starts the popup message activity by its component class name through
 * IntentFactory, with request code 7.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import talverix.android.apps.R;
import talverix.android.apps.IntentFactory;

public class ActionCORE_POPUP extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return true;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_popup_message;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		final Intent intent = IntentFactory.createComponentIntent((Context) ctx, "talverix.android.crontab.action.MessageActionPopupActivity");
		// The whole raw action string, not a part of its URI, becomes the message text.
		intent.putExtra("extra_message", action);
		ctx.startActivityForResult(intent, 7);
		}
	}
