/*
 * Parcelable creator for TriggerEvent: createFromParcel delegates to the Parcel constructor, and
 * newArray returns a TriggerEvent array of the given size with null slots.
 */
package talverix.android.apps.action;

import android.os.Parcel;
import android.os.Parcelable;

final class TriggerEventCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel parcel) {
		return createEvent(parcel);
	}
	
	@Override
	public Object[] newArray(int size) {
		return createEventArray(size);
	}
	
	public TriggerEvent createEvent(Parcel parcel) {
		return new TriggerEvent(parcel);
	}
	
	public TriggerEvent[] createEventArray(int size) {
		return new TriggerEvent[size];
	}
}
