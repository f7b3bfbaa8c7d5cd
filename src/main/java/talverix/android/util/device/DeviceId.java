package talverix.android.util.device;

import java.nio.charset.Charset;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The host id of this device: a name-based (version 3) UUID of the platform's ANDROID_ID. Where
 * the platform gives none, or the id that many devices share, a random UUID is made once and kept
 * in the app's preferences.
 */
public class DeviceId
{
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_KEY = "device_uuid";
	/** The ANDROID_ID that a whole series of devices reports. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static UUID uuid;

	public DeviceId(Context context)
	{
		synchronized (DeviceId.class)
		{
			if (uuid == null)
			{
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
				String stored = prefs.getString(PREFS_KEY, null);
				if (stored != null)
				{
					uuid = UUID.fromString(stored);
				} else
				{
					String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (androidId != null && androidId.length() > 0 && !SHARED_ANDROID_ID.equals(androidId))
						uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
					else
						uuid = UUID.randomUUID();
					prefs.edit().putString(PREFS_KEY, uuid.toString()).commit();
				}
			}
		}
	}

	public UUID getUuid()
	{
		return uuid;
	}
}
