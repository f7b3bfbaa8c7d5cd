/*
 * Parcelable.Creator for MenuOption: createFromParcel builds a MenuOption from the Parcel's
 * current position, and newArray returns a MenuOption array of the requested size with null slots.
 */
package talverix.android.soap.parsers.objects;

import android.os.Parcel;
import android.os.Parcelable;

import talverix.android.model.helper.MenuNodeInterface;

final class MenuOptionCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return fromParcel(in);
    }
    @Override
    public Object[] newArray(int size) {
        return newOptionArray(size);
    }
    public  MenuNodeInterface fromParcel(Parcel in) {
        return new MenuOption(in);
    }

    public  MenuNodeInterface[] newOptionArray(int size) {
        return new MenuOption[size];
    }
}
