/*
 * Holds one update-check result (flags, download and checksum data, version, description and size)
 * and passes it between Android components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. Both ends log the parcel's data position
 * and skip all reads or writes when the parcel is null.
 */
package com.evrebex.myou.update.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrebex.util.Logger;

public class Update implements Parcelable {
    public boolean hasUpdate;
    public boolean delta;
    public String downloadUrl;
    public String name;
    public String fileMd5;
    public String versionName;
    public int versionCode;
    public String updateDesc;
    public String patchMd5;
    public long fileSize;
    public boolean isSilentDownload;
    public boolean isForceUpdate;

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, including the numbers and booleans.
        return "Update{" +
                "hasUpdate='" + hasUpdate + '\'' +
                ", delta='" + delta + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isSilentDownload='" + isSilentDownload + '\'' +
                ", isForceUpdate='" + isForceUpdate + '\'' +
                '}';
    }

    public static final Creator CREATOR = new UpdateCreator();
    /**
     * This is the same literal that UpdateDialogActivity uses as the Intent extra name for the
     * Update.
     */
    public static final String KEY = "update";

    /**
     * With a null parcel, every field keeps its Java default (false, null or 0), so the caller
     * gets an empty Update instead of an exception.
     */
    public Update(Parcel in) {
        if (in == null) {
            Logger.e("parcel is null");
        } else {
            Logger.d("从parcel流的第" + in.dataPosition() + "位开始读数据");
            // Each boolean takes up one byte, and any nonzero byte reads back as true, which
            // matches the 1 or 0 that writeToParcel writes.
            hasUpdate = in.readByte() != 0;
            delta = in.readByte() != 0;
            downloadUrl = in.readString();
            name = in.readString();
            fileMd5 = in.readString();
            versionName = in.readString();
            versionCode = in.readInt();
            updateDesc = in.readString();
            patchMd5 = in.readString();
            fileSize = in.readLong();
            isSilentDownload = in.readByte() != 0;
            isForceUpdate = in.readByte() != 0;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Logger.e("parcel is null ");
        } else {
            Logger.d("在parcel流第" + dest.dataPosition() + "位开始写数据");
            // This field order is the wire format. Adding, removing or reordering a write without
            // making the same change in the Parcel constructor shifts every later read onto the
            // wrong bytes.
            dest.writeByte((byte) (hasUpdate ? 1 : 0));
            dest.writeByte((byte) (delta ? 1 : 0));
            dest.writeString(downloadUrl);
            dest.writeString(name);
            dest.writeString(fileMd5);
            dest.writeString(versionName);
            dest.writeInt(versionCode);
            dest.writeString(updateDesc);
            dest.writeString(patchMd5);
            dest.writeLong(fileSize);
            dest.writeByte((byte) (isSilentDownload ? 1 : 0));
            dest.writeByte((byte) (isForceUpdate ? 1 : 0));
        }
    }
}
