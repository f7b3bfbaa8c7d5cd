/*
 * Parcelable.Creator that rebuilds wic_jmnu_app through its Parcel constructor and creates typed
 * arrays when Android unparcels them.
 */
package talverix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WicJmnuAppCreator implements Parcelable.Creator<wic_jmnu_app> {

    @Override
    public wic_jmnu_app createFromParcel(Parcel in) {
        return new wic_jmnu_app(in);
    }

    @Override
    public wic_jmnu_app[] newArray(int size) {
        return new wic_jmnu_app[size];
    }
}
