/*
 * Holds the read status of one bargain category, parsed by Gson from "read_status"; a missing key
 * yields 0, the unread value.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 议价列表头部某一类（议价中、已成交、未成交）的状态
 */
public class BargainTypeStateBean {

    @SerializedName("read_status")
    private int readStatus; // 0:有未读 非0:已读（议价列表把三类的值相加作为角标数）

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
