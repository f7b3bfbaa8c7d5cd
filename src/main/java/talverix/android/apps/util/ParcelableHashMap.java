package talverix.android.apps.util;

import android.os.Parcel;

/**
 * A map of text values that travels in intents and fragment arguments, as the shell's
 * talverix.android.util.ParcelableHashMap does, with the accessors the field apps use.
 */
public class ParcelableHashMap extends talverix.android.util.ParcelableHashMap
{
	final public static Creator CREATOR = new ParcelableHashMapCreator();

	public ParcelableHashMap()
	{
	}

	public ParcelableHashMap(Parcel in)
	{
		super(in);
	}

	public void putValue(String key, String value)
	{
		getMap().put(key, value);
	}

	public String getValue(String key)
	{
		return (String) getMap().get(key);
	}

	public String getString(String key)
	{
		return getValue(key);
	}

	public String getField(String key)
	{
		return getValue(key);
	}
}
