/*
 * Wraps a HashMap of String keys and values so it can be passed through an Android Parcel.
 * writeToParcel writes the entry count followed by a key and value for each entry, and
 * readFromParcel reads them back in that same order. ParcelableHashMapCreator rebuilds instances
 * through the Parcel constructor.
 */
package talverix.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public class ParcelableHashMap implements Parcelable {
	final public static Creator CREATOR = new ParcelableHashMapCreator();
	private HashMap entries = new HashMap();

	public ParcelableHashMap() {

	}

	public ParcelableHashMap(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Returns the live backing map, not a copy, and changes made through it are what gets
	 * parcelled.
	 */
	public HashMap getMap() {
		return entries;
	}

	@Override
	public String toString() {
		return entries.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Set<String> keys = entries.keySet();
		dest.writeInt(entries.size());
		for (String key : keys) {
			dest.writeString(key);
			// Values are cast to String, so a non-String value added through getMap makes this
			// throw ClassCastException.
			String value = (String) entries.get(key);
			dest.writeString(value);
		}
	}

	public void readFromParcel(Parcel in) {
		int size = in.readInt();
		// Entries are added to the existing map, so reading into a non-empty instance merges the
		// two; a count of 0 reads nothing.
		while (size-- > 0) {
			String key = in.readString();
			String value = in.readString();
			entries.put(key, value);
		}
	}

}
