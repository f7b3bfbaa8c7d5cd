/*
 * Parcelable creator exposed as Desktop.CREATOR: it rebuilds a Desktop through its Parcel
 * constructor and makes Desktop arrays of the requested size.
 */
package talverix.android.main;

import android.os.Parcel;
import android.os.Parcelable;

final class DesktopCreator implements Parcelable.Creator {

  public Object createFromParcel(Parcel in) {
    return createDesktop(in);
  }

  public Object[] newArray(int size) {
    return createDesktopArray(size);
  }

  public Desktop createDesktop(Parcel in) {
    return new Desktop(in);
  }

  public Desktop[] createDesktopArray(int size) {
    return new Desktop[size];
  }

}
