/*
 * Parcelable.Creator for ParcelableHashMap. createFromParcel delegates to the Parcel constructor,
 * and newArray returns an array of nulls of the requested size.
 */
package talverix.android.util;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableHashMapCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return readMap(in);
	}

	public ParcelableHashMap readMap(Parcel in) {
		return new ParcelableHashMap(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newMapArray(size);
	}

	public ParcelableHashMap[] newMapArray(int size) {
		return new ParcelableHashMap[size];
	}
}
