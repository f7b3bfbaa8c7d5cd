/*
 * Parcelable creator for actions: createFromParcel delegates to AbstractAction.fromParcel, which
 * chooses the subclass from the type string read first. newArray returns an AbstractAction array.
 */
package talverix.android.apps.actions.types;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionParcelCreator implements Parcelable.Creator
	{
	public AbstractAction readAction(Parcel in)
		{
		return AbstractAction.fromParcel(in);
		}

	@Override
	public Object createFromParcel(Parcel parcel)
		{
		return readAction(parcel);
		}

	public AbstractAction[] newActionArray(int size)
		{
		return new AbstractAction[size];
		}

	@Override
	public Object[] newArray(int x)
		{
		return newActionArray(x);
		}
	}
