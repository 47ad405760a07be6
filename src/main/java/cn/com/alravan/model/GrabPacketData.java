/*
 * Gson-mapped response that carries only a tips string from "tips", with TAG set to its simple
 * class name.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class GrabPacketData implements BaseBean.BaseData{

    public final static String TAG = GrabPacketData.class.getSimpleName();

    @SerializedName("tips")
    private String tips;


    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
