package talverix.android.apps.util;

import java.util.UUID;

import android.content.Context;

import talverix.android.util.device.DeviceId;

/**
 * The host id as the field apps ask for it: the same id as the shell's DeviceId.
 */
public class HostIdFactory extends DeviceId
{
	public HostIdFactory(Context context)
	{
		super(context);
	}

	public UUID getHostId()
	{
		return getUuid();
	}
}
