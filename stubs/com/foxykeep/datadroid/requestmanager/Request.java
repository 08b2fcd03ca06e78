/* Stand-in for DataDroid's Request: a request type and String parameters, Parcelable, equal when type
 * and parameters are equal. */
package com.foxykeep.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

public final class Request implements Parcelable {
	private final int type;
	private final TreeMap<String, String> params = new TreeMap<String, String>();

	public Request(int type) {
		this.type = type;
	}

	/** The request type. */
	public int getRequestType() {
		return type;
	}

	/** Puts a parameter (null allowed). */
	public Request put(String key, String value) {
		params.put(key, value);
		return this;
	}

	/** The parameter, or null. */
	public String getString(String key) {
		return params.get(key);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Request && ((Request) o).type == type && ((Request) o).params.equals(params);
	}

	@Override
	public int hashCode() {
		return 31 * type + params.hashCode();
	}

	@Override
	public String toString() {
		return "Request" + type + params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(params.size());
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.writeString(e.getKey());
			out.writeString(e.getValue());
		}
	}

	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
		@Override
		public Request createFromParcel(Parcel in) {
			Request r = new Request(in.readInt());
			for (int n = in.readInt(); n > 0; n--)
				r.params.put(in.readString(), in.readString());
			return r;
		}

		@Override
		public Request[] newArray(int size) {
			return new Request[size];
		}
	};
}
