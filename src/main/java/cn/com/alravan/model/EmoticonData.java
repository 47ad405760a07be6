/*
 * Emoticon packets held in a form that can be parcelled or stored in SharedPreferences. The list
 * is parcelled as a typed array of EmoticonPacketData, and it is stored in preferences as one Gson
 * JSON string under the key in TAG, which BUILDER can read back or clear.
 */
package cn.com.alravan.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import cn.com.alravan.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EmoticonData implements Parcelable, GlobalVariable.PreferencesStore {

    /**
     * The simple class name, "EmoticonData", is the preferences key; Gson skips static fields, so
     * this never enters the JSON.
     */
    public final static String TAG = EmoticonData.class.getSimpleName();

    @SerializedName("packet_list")
    private List<EmoticonPacketData> packetList;

    public EmoticonData(){

    }

    private EmoticonData(Parcel in){
        Parcelable[] parcelables = in.readParcelableArray(EmoticonPacketData.class.getClassLoader());
        // readParcelableArray returns Parcelable[], which cannot be cast to EmoticonPacketData[].
        // Copying through toArray gives the typed array, and Arrays.asList wraps it in a
        // fixed-size list, so add or remove on it throws UnsupportedOperationException.
        this.packetList = Arrays.asList(Arrays.asList(parcelables).toArray(new EmoticonPacketData[parcelables.length]));
    }


    public List<EmoticonPacketData> getPacketList() {
        return packetList;
    }

    public void setPacketList(List<EmoticonPacketData> packetList){
        this.packetList = packetList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Expects packetList to be set; the array written here is what the Parcel constructor
        // reads back.
        dest.writeParcelableArray(packetList.toArray(new EmoticonPacketData[packetList.size()]), flags);
    }



    public static final Parcelable.Creator<EmoticonData> CREATOR = new Parcelable.Creator<EmoticonData>() {
        public EmoticonData createFromParcel(Parcel in) {
            return new EmoticonData(in);
        }

        public EmoticonData[] newArray(int size) {
            return new EmoticonData[size];
        }
    };



    @Override
    public void writeToPreferences(SharedPreferences sharedPreferences) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String emoticonData = gson.toJson(this, EmoticonData.class);
        if(StringUtils.isEmpty(emoticonData)) emoticonData = "";
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG, emoticonData);
        // commit writes synchronously and blocks until the write is done.
        editor.commit();
    }

    public static final Builder<EmoticonData> BUILDER = new Builder<EmoticonData>() {
        @Override
        public EmoticonData buildFromPreferences(SharedPreferences sharedPreferences) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            String emoticonData = sharedPreferences.getString(TAG, "");
            // When nothing is stored, this returns a new empty object whose packet list is null,
            // not null itself.
            if(StringUtils.isEmpty(emoticonData))
                return new EmoticonData();
            return gson.fromJson(emoticonData, EmoticonData.class);
        }

        @Override
        public void clearToPreferences(SharedPreferences sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(TAG);
            editor.commit();
        }

    };
}
