/*
 * Holds the share title, description and link parsed by Gson from the share parameters. It writes
 * them to a Parcel as three strings, so the result pages can pass the object in a Bundle.
 */
package cn.com.alravan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 微信分享参数（"wechat_params"）. Parcelable, because the result pages pass it in a Bundle.
 */
public class ShareParamBean implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("url")
    private String url;

    /**
     * Public no-arg constructor for Gson; the Parcel constructor is private and reachable only
     * through CREATOR.
     */
    public ShareParamBean() {

    }

    private ShareParamBean(Parcel in) {
        // Same order as writeToParcel.
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
        // The order title, description, url must match the Parcel constructor, or the fields come
        // back swapped.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling.
     */
    public static final Parcelable.Creator<ShareParamBean> CREATOR = new Parcelable.Creator<ShareParamBean>() {
        public ShareParamBean createFromParcel(Parcel in) {
            return new ShareParamBean(in);
        }

        public ShareParamBean[] newArray(int size) {
            return new ShareParamBean[size];
        }
    };
}
