/*
 * Models one price inquiry parsed from JSON by Gson, holding its status code, model, creation
 * time, auto-quote flag and a server-supplied remaining time. The remaining time is paired with a
 * local start time taken from SystemClock when the object is constructed. A countdown can then
 * measure elapsed seconds on a monotonic clock instead of wall time.
 */
package cn.com.alravan.model;

import android.os.SystemClock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskBean {

    /** 等待回复的状态 */
    public static final int STATUS_WAIT_REPLY = 0;
    /** 已回复的状态 */
    public static final int STATUS_ALREADY_REPLY = 1;
    /** 等待追加报价的状态 */
    public static final int STATUS_WAIT_APPEND = 2;
    /** 已追加报价的状态 */
    public static final int STATUS_ALREADY_APPEND = 3;
    /** 错过回复的状态 */
    public static final int STATUS_MISS_REPLY = 4;
    /** 错过报价的状态 */
    public static final int STATUS_MISS_APPEND = 5;
    @SerializedName("id")
    private int id;
    @SerializedName("model")
    private ModelBean modelBean;
    /**
     * Holds one of the STATUS_* constants above; a value outside 0 to 5 is stored unchanged.
     */
    @SerializedName("status")
    private int status;// 0-等待回复 1-已回复 2-可追加报价 3-已追加报价 4-错过回复 5-错过报价
    @SerializedName("desc")
    private String statusDesc;
    @SerializedName("remaining_second")
    private long surplusTime;// 问价剩余时间，倒计时中使用
    /**
     * Seconds since boot, truncated from elapsedRealtime milliseconds and unaffected by wall-clock
     * changes. The remaining time is surplusTime minus the seconds elapsed since this value: 300
     * with 40 seconds elapsed leaves 260. The Expose flags exclude this field only when the Gson
     * instance honors Expose annotations.
     */
    @Expose(deserialize = false, serialize = false)
    private long startTime = SystemClock.elapsedRealtime() / 1000;// 开始倒计时的本地时间(秒为单位)
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("automatic")
    private int autoStatus;// 是否自动报价 0否 1是

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ModelBean getModelBean() {
        return modelBean;
    }

    public void setModelBean(ModelBean modelBean) {
        this.modelBean = modelBean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public long getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(long surplusTime) {
        this.surplusTime = surplusTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getAutoStatus() {
        return autoStatus;
    }

    public void setAutoStatus(int autoStatus) {
        this.autoStatus = autoStatus;
    }
}
