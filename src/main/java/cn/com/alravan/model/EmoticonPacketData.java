/*
 * An emoticon packet made of an id and a list of EmoticonItemData, mapped by Gson from "id" and
 * "item_list" and also parcelable. Parcelling writes the id and then the item array, and the
 * private constructor reads them back in that same order.
 */
package cn.com.alravan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class EmoticonPacketData implements Parcelable{

    public final static String TAG = EmoticonPacketData.class.getSimpleName();

    @SerializedName("id")
    private String id;

    @SerializedName("item_list")
    private List<EmoticonItemData> itemList;

    public EmoticonPacketData(){

    }

    private EmoticonPacketData(Parcel in){
        // Reads must follow the order in writeToParcel, id first, or the values shift.
        this.id = in.readString();
        Parcelable[] parcelables = in.readParcelableArray(EmoticonItemData.class.getClassLoader());
        // Same typed copy as in EmoticonData, so the result is a fixed-size list.
        itemList = Arrays.asList(Arrays.asList(parcelables).toArray(new EmoticonItemData[parcelables.length]));
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<EmoticonItemData> getItemList() {
        return itemList;
    }

    public void setItemList(List<EmoticonItemData> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // itemList must be non-null when this is called.
        dest.writeParcelableArray(itemList.toArray(new EmoticonItemData[itemList.size()]), flags);
    }

    public static final Parcelable.Creator<EmoticonPacketData> CREATOR = new Parcelable.Creator<EmoticonPacketData>() {
        public EmoticonPacketData createFromParcel(Parcel in) {
            return new EmoticonPacketData(in);
        }

        public EmoticonPacketData[] newArray(int size) {
            return new EmoticonPacketData[size];
        }
    };
}
