package cn.com.alravan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One emoticon of a packet: its id (also the name sent as expression_no) and its image url.
 * Parcelable, because EmoticonPacketData writes its items into a Parcel.
 */
public class EmoticonItemData implements Parcelable {

    public final static String TAG = EmoticonItemData.class.getSimpleName();

    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String url;

    public EmoticonItemData() {

    }

    private EmoticonItemData(Parcel in) {
        // Same order as writeToParcel.
        this.id = in.readString();
        this.url = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<EmoticonItemData> CREATOR = new Parcelable.Creator<EmoticonItemData>() {
        public EmoticonItemData createFromParcel(Parcel in) {
            return new EmoticonItemData(in);
        }

        public EmoticonItemData[] newArray(int size) {
            return new EmoticonItemData[size];
        }
    };
}
