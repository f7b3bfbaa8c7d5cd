/*
 * Reacts to battery-changed broadcasts by reading the level through BatteryStatusServiceListener
 * and comparing it with the level last stored through DbmsProvider. When the level differs, it
 * asks TriggerEventLoader for a battery trigger event, and if one exists it starts ActionsService
 * with that event as the "tasks" extra. Any exception while loading or starting is logged, not
 * thrown.
 */
package talverix.android.apps.actions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talverix.android.apps.DbmsProvider;
import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;
import talverix.android.apps.log.LogUtils;

class BatteryStatusReceiver extends BroadcastReceiver
	{
	final BatteryStatusServiceListener listener;

	BatteryStatusReceiver(BatteryStatusServiceListener listener)
		{
		this.listener = listener;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			{
			int val = BatteryStatusServiceListener.getBatteryLevel(intent);
			int oldVal = Integer.valueOf(DbmsProvider.getBattery(context));
			// Saved before the comparison and before any trigger work, so the next broadcast
			// compares against this level even when event loading fails.
			DbmsProvider.saveBattery(context, val);

			if (val != oldVal)
				{
				try
					{
					TriggerEvent ev = TriggerEventLoader.loadBatteryEvent(context, oldVal, val);
					if (null != ev)
						{
						Intent serviceIntent = new Intent(context, ActionsService.class);
						serviceIntent.putExtra("tasks", ev);
						context.startService(serviceIntent);
						}
					}
				catch (Exception e)
					{
					LogUtils.error(this, "onReceive", "Error while processing battery event [" + oldVal + " -> " + val + "]", e);
					}
				}
			}
		}
	}
