/*
 * Lets Android rebuild YDropboxStorage from a Parcel and create typed arrays of it for Parcelable
 * use.
 */
package com.zenrilor.note.dropbox;

import android.os.Parcel;
import android.os.Parcelable;

final class YDropboxStorageCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new YDropboxStorage(parcel);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new YDropboxStorage[size];
	}
}
