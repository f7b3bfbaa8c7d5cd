/*
 * Needs an activity: places a call to the number in the first path segment of the action URI, with
 * request code 6. It does this only when SystemInfo reports a non-blank SIM serial, and otherwise
 * does nothing.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import talverix.android.apps.R;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.StringUtils;

public class ActionCORE_CALLTO extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return true;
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
		String simSerial = StringUtils.nullIfBlank(SystemInfo.readSimSerial(ctx));

		//only place the call when a SIM card is present
		if (simSerial != null)
			{
			final Intent intent = new Intent(Intent.ACTION_CALL);
			// For an action URI whose first path segment is 5551234, the data becomes tel:5551234.
			intent.setData(Uri.parse("tel:" + getTargetValue()));
			ctx.startActivityForResult(intent, 6);
			}
		}
	}
