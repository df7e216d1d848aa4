/*
 * Serves as FragmentTab.CREATOR: the raw, Object-typed Creator methods forward to typed helpers
 * that call the Parcel constructor or allocate a FragmentTab array.
 */
package com.evrebex.liblink.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FragmentTabCreator implements Parcelable.Creator {
	public Object createFromParcel(Parcel source) {
		return createTab(source);
	}

	public Object[] newArray(int size) {
		return newTabArray(size);
	}

	public FragmentTab createTab(Parcel source) {
		return new FragmentTab(source);
	}

	public FragmentTab[] newTabArray(int size) {
		return new FragmentTab[size];
	}
}
