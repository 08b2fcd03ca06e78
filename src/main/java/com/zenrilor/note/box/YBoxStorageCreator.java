/*
 * Parcelable creator that rebuilds YBoxStorage objects from a Parcel and allocates typed
 * YBoxStorage arrays when unparceling.
 */
package com.zenrilor.note.box;

import android.os.Parcel;
import android.os.Parcelable;

final class YBoxStorageCreator implements Parcelable.Creator
{


	@Override
	public final Object createFromParcel(Parcel aParcel)
	{
		return new YBoxStorage(aParcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new YBoxStorage[size];
	}

}
