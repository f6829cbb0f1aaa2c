/*
 * Makes Gson-mappable models Parcelable by writing the whole object as one JSON string and parsing
 * it back. Each subclass declares a CREATOR built by creator(its own class), since Android looks
 * for that static field by name.
 */
package com.dorvavo.magclonerreader.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

public abstract class GsonParcelable implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Gson serialises the fields of the runtime class, so subclass fields are included.
		dest.writeString(new Gson().toJson(this));
	}

	public static <T> Creator<T> creator(final Class<T> type) {
		return new Creator<T>() {
			@Override
			public T createFromParcel(Parcel in) {
				// Parses with the class given to creator, which must be the class that wrote the
				// parcel.
				return new Gson().fromJson(in.readString(), type);
			}

			@Override
			public T[] newArray(int size) {
				// Array.newInstance builds a real array of the given class, so the unchecked cast
				// holds.
				return (T[]) Array.newInstance(type, size);
			}
		};
	}
}
