/*
 * Parcelable creator that rebuilds NumericFilter objects from a Parcel through the
 * NumericFilter(Parcel) constructor. newArray returns a NumericFilter array of the requested size,
 * and the typed helpers back the Object-returning interface methods.
 */
package talverix.android.olap;

import android.os.Parcel;
import android.os.Parcelable;

final class NumericFilterCreator implements Parcelable.Creator
  {
    @Override
    public Object createFromParcel(Parcel source)
      {
        return newFilter(source);
      }

    @Override
    public Object[] newArray(int size)
      {
        return newFilterArray(size);
      }

    public NumericFilter newFilter(Parcel source)
      {
        return new NumericFilter(source);
      }

    public NumericFilter[] newFilterArray(int size) {
        return new NumericFilter[size];
    }

  }
