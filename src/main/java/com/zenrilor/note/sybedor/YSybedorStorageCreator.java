/*
 * Lets Android rebuild YSybedorStorage from a Parcel and create typed arrays of it for Parcelable
 * use.
 */
package com.zenrilor.note.sybedor;

import android.os.Parcel;
import android.os.Parcelable;

final class YSybedorStorageCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new YSybedorStorage(parcel);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new YSybedorStorage[size];
	}
}
