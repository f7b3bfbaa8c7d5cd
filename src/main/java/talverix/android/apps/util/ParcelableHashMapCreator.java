package talverix.android.apps.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for ParcelableHashMap. All reading of the parcel is left to the map's Parcel
 * constructor.
 */
final class ParcelableHashMapCreator implements Parcelable.Creator {

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public Object createFromParcel(Parcel source) {
    return readMap(source);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public Object[] newArray(int size) {
    return newMapArray(size);
  }

  /**
   * @return the new map
   */
  public ParcelableHashMap readMap(Parcel parcel) {
    return new ParcelableHashMap(parcel);
  }

  /**
   * @param size The size of the array
   * @return An array of maps, with every entry null.
   */
  public ParcelableHashMap[] newMapArray(int size) {
    return new ParcelableHashMap[size];
  }
}
