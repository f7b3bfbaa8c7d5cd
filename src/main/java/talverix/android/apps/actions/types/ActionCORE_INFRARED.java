/*
 * On API 19 and later, transmits an IR pattern given in the first path segment of the action URI
 * as comma-separated integers. The first integer is the carrier frequency and the rest is the
 * on/off pattern passed to ConsumerIrManager.transmit. Older versions do nothing, and the icon id
 * is 0.
 */
package talverix.android.apps.actions.types;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.Arrays;

import talverix.android.apps.util.BitPatterns;

public class ActionCORE_INFRARED extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return 0;
		}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void executeInService(Service serviceContext)
		{
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{
			// Only the whole string is trimmed, so each piece must be a bare integer. For example,
			// "38000,100,50,100" gives frequency 38000 and pattern {100, 50, 100}, while " 50"
			// would throw NumberFormatException.
			final String[] tmp = getTargetValue().trim().split(",");
			final int[] value = new int[tmp.length];
			for (int i = 0; i < tmp.length; i++)
				{
				value[i] = Integer.parseInt(tmp[i]);
				}

			ConsumerIrManager irManager = (ConsumerIrManager) serviceContext.getSystemService(Context.CONSUMER_IR_SERVICE);
			irManager.getCarrierFrequencies();

			irManager.transmit(value[0], Arrays.copyOfRange(value, 1, value.length));
			}
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
