/*
 * Holds a car brand parsed by Gson, with a checked flag for the filter selection, and implements
 * Parcelable so brand lists can cross Intents and Bundles. The Parcel holds the id, the name, then
 * the flag as one byte, in the same order on both sides.
 */
package cn.com.alravan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A car brand. The checked flag holds the selection state of the clue filter, which passes the
 * brands on in parcelable lists.
 */
public class BrandBean implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("checked")
    private boolean isChecked;

    public BrandBean() {
    }

    /**
     * Reads in writeToParcel's order; changing the order on one side only would swap id and name.
     */
    protected BrandBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        isChecked = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild objects and arrays
     * from a Parcel.
     */
    public static final Creator<BrandBean> CREATOR = new Creator<BrandBean>() {
        @Override
        public BrandBean createFromParcel(Parcel in) {
            return new BrandBean(in);
        }

        @Override
        public BrandBean[] newArray(int size) {
            return new BrandBean[size];
        }
    };
}
