/*
 * Gson fills one viewing-plan offer and its nested demand. Two fields support a countdown:
 * surplusTime, the seconds left as the server sent them, and startTime, a seconds stamp on the
 * boot-time clock that the field initializer takes when the object is built, which for a parsed
 * object is parse time.
 */
package cn.com.alravan.model;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;

/**
 * 看车方案（买家或卖家的一次报价）
 */
public class BargainSolutionBean {

    @SerializedName("id")
    private int id; //方案id
    @SerializedName("demand_id")
    private int demandId; //看车需求id
    @SerializedName("price")
    private String price; //报价
    @SerializedName("price_desc")
    private String priceDesc; //报价说明
    @SerializedName("is_expired")
    private boolean isExpired; //是否已过期
    @SerializedName("bargain_demand")
    private BargainDemandBean demandBean; //方案对应的看车需求
    /** 剩余时间，秒为单位 */
    @SerializedName("remaining_second")
    private long surplusTime;
    /** 倒计时操作时记录当前时间(秒为单位) */
    private long startTime = SystemClock.elapsedRealtime() / 1000;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDemandId() {
        return demandId;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public BargainDemandBean getDemandBean() {
        return demandBean;
    }

    public void setDemandBean(BargainDemandBean demandBean) {
        this.demandBean = demandBean;
    }

    /**
     * Stays at the sent value as time passes, so elapsed time has to be measured against
     * startTime.
     */
    public long getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(long surplusTime) {
        this.surplusTime = surplusTime;
    }

    /**
     * Integer division drops the millis: an elapsedRealtime of 125,999 ms gives 125 s. That clock
     * keeps counting through deep sleep and ignores wall-clock changes.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
