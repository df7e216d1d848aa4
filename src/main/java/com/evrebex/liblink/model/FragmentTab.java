/*
 * Pairs a tab title and index with its Fragment but parcels only the index and title, so a tab
 * rebuilt from a Parcel has a null fragment. The Parcel constructor must read in the order
 * writeToParcel writes, the int first and then the string.
 */
package com.evrebex.liblink.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class FragmentTab implements Parcelable{
	private String title = null;
	private int index;
	public Fragment fragment = null;
	public FragmentTab(int index, String title, Fragment fragment) {
		this.title = title;
		this.index = index;
		this.fragment = fragment;
	}
	public FragmentTab(Parcel source) {
		index = source.readInt();
		title = source.readString();
	}
	public String getTitle() {
		return title;
	}
	public Fragment getFragment() {
		return fragment;
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeString(title);
	}
	public static final Parcelable.Creator<FragmentTab> CREATOR = new FragmentTabCreator();
}
