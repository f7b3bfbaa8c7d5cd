/*
 * Parcelable.Creator that rebuilds wic_jmnu_tab through its Parcel constructor and creates typed
 * arrays when Android unparcels them.
 */
package talverix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WicJmnuTabCreator implements Parcelable.Creator<wic_jmnu_tab> {

    @Override
    public wic_jmnu_tab createFromParcel(Parcel in) {
        return new wic_jmnu_tab(in);
    }

    @Override
    public wic_jmnu_tab[] newArray(int size) {
        return new wic_jmnu_tab[size];
    }
}
