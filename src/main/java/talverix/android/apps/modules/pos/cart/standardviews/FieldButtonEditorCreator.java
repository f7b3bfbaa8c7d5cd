/*
 * Rebuilds FieldButtonEditorData objects from a Parcel for Android's Parcelable machinery, with
 * the untyped Creator methods passing the work to typed helpers.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.os.Parcel;
import android.os.Parcelable;

final class FieldButtonEditorCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source){
		return this.createData(source);
	}

	@Override
	public Object[] newArray(int size){
		return this.createArray(size);
	}
	
	/**
	 * The data constructor reads columns, title and row id in the order writeToParcel writes them.
	 */
	public StandardStyleCartAdapter.FieldButtonEditorData createData(Parcel source){
		return new StandardStyleCartAdapter.FieldButtonEditorData(source);
	}

	public StandardStyleCartAdapter.FieldButtonEditorData[] createArray(int size){
		return new StandardStyleCartAdapter.FieldButtonEditorData[size];
	}

}
