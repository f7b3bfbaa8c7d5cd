/*
 * Parcelable creator that rebuilds the disk tool activity's FileTag objects from a parcel and
 * allocates arrays for them.
 */
package talverix.android.activity.soap;

import android.os.Parcel;
import android.os.Parcelable;

final class FileTagCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createTag( parcel );
	}

	@Override
	public Object[] newArray(int size) {
		return newTagArray( size );
	}

	public SOAPAPPDiskToolActivity.FileTag createTag(Parcel parcel) {
		return new SOAPAPPDiskToolActivity.FileTag( parcel );
	}

	/**
	 * newArray delegates here, so the array it returns has the runtime type FileTag[] rather than
	 * Object[].
	 */
	public SOAPAPPDiskToolActivity.FileTag[] newTagArray(int size) {
		return new SOAPAPPDiskToolActivity.FileTag[ size ];
	}

}
