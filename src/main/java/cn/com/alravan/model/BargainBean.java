/*
 * Models one bargaining intent order parsed from JSON by Gson, bundling the buyer, car model and
 * series, string prices, cities, tags, an optional reward, and read and transaction flags. Several
 * int flags share the values 0 and 1, and each constant pair above belongs to one field: the read
 * pair to readStatus, the reward pair to rewardStatus and the transacted pair to isTransacted.
 * remaining_second and startTime together support a countdown, and startTime is set from
 * SystemClock when the object is constructed. The nested reward type holds a bonus amount and a
 * sales count.
 */
package cn.com.alravan.model;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BargainBean {

    /** 已读的状态，服务器返回值是int型 */
    public static final int STATUS_HAS_READ = 1;
    /** 未读的状态，服务器返回值是int型 */
    public static final int STATUS_NO_READ = 0;
    /** 有奖励的状态 */
    public static final int STATUS_HAS_REWARD = 1;
    /** 无奖励的状态 */
    public static final int STATUS_NO_REWARD = 0;
    /** 已交易的状态 */
    public static final int STATUS_HAS_TRANSACTED = 1;
    /** 未交易的状态 */
    public static final int STATUS_NO_TRANSACTED = 0;
    @SerializedName("id")
    private int id;
    /**
     * Compare this with STATUS_HAS_READ and STATUS_NO_READ, not with the reward or transacted
     * constants, even though the numbers are the same.
     */
    @SerializedName("sales_read")
    private int readStatus;// 0是未读状态 1是已读状态
    @SerializedName("status_desc")
    private String statusDesc;// 意向单状态的描述
    @SerializedName("user")
    private UserBean userBean;
    @SerializedName("time")
    private long time;
    @SerializedName("format_time")
    private String timeFormat;// 可直接显示的时间格式
    @SerializedName("model")
    private ModelBean modelBean;
    @SerializedName("price")
    private String price;
    @SerializedName("city")
    private String city;
    /**
     * Checked against STATUS_HAS_REWARD and STATUS_NO_REWARD. It comes from a different key than
     * rewardBean, so nothing here keeps the two consistent, and rewardBean can be null whatever
     * this holds.
     */
    @SerializedName("is_bonus")
    private int rewardStatus;// 0、没有，1、有
    @SerializedName("bonus")
    private RewardBean rewardBean;
    /**
     * Three price strings come from distinct keys: "transactedPrice", "transacted_price"
     * (transactionPrice below) and "diffPrice". The two transacted prices are separate fields, and
     * nothing here keeps them in step.
     */
    @SerializedName("transactedPrice")
    private String transactedPrice;
    @SerializedName("diffPrice")
    private String diffPrice;
    @SerializedName("money")
    private String deposit;
    @SerializedName("series")
    private SeriesBean seriesBean;
    /**
     * This is null when the key is absent; getTagListStr handles that case.
     */
    @SerializedName("tags")
    private List<String> tagList;
    @SerializedName("transacted_price")
    private String transactionPrice;// 成交价格
    @SerializedName("transacted")
    private int isTransacted;// 0是未交易、1是已交易
    @SerializedName("license_city_name")
    private String licenseCity;// 上牌城市
    @SerializedName("city_name")
    private String purchaseCity;// 购买城市
    /** 剩余时间，秒为单位 */
    private long remaining_second;
    /** 倒计时操作时记录当前时间(秒为单位) */
    private long startTime = SystemClock.elapsedRealtime() / 1000;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public ModelBean getModelBean() {
        return modelBean;
    }

    public void setModelBean(ModelBean modelBean) {
        this.modelBean = modelBean;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public RewardBean getRewardBean() {
        return rewardBean;
    }

    public void setRewardBean(RewardBean rewardBean) {
        this.rewardBean = rewardBean;
    }

    public String getTransactedPrice() {
        return transactedPrice;
    }

    public void setTransactedPrice(String transactedPrice) {
        this.transactedPrice = transactedPrice;
    }

    public String getDiffPrice() {
        return diffPrice;
    }

    public void setDiffPrice(String diffPrice) {
        this.diffPrice = diffPrice;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public SeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(SeriesBean seriesBean) {
        this.seriesBean = seriesBean;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getTransactionPrice() {
        return transactionPrice;
    }

    public void setTransactionPrice(String transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public int getIsTransacted() {
        return isTransacted;
    }

    public void setIsTransacted(int isTransacted) {
        this.isTransacted = isTransacted;
    }

    public String getLicenseCity() {
        return licenseCity;
    }

    public void setLicenseCity(String licenseCity) {
        this.licenseCity = licenseCity;
    }

    public String getPurchaseCity() {
        return purchaseCity;
    }

    public void setPurchaseCity(String purchaseCity) {
        this.purchaseCity = purchaseCity;
    }

    /**
     * 获取标签列表字符串，用于显示
     */
    public String getTagListStr() {
        // Starts empty, so a null list and an empty list both return "" rather than null.
        String tagListStr = "";
        if (tagList == null) {
            return tagListStr;
        }
        if (tagList.isEmpty()) {
            return tagListStr;
        }
        // Appends each tag followed by "、", so the result keeps a trailing separator: ["A", "B"]
        // gives "A、B、". A null element becomes "null、" through string concatenation.
        for (String tag : tagList) {
            tagListStr += tag + "、";
        }
        return tagListStr;
    }

    /**
     * There is no SerializedName, so Gson matches the field's own name and this reads the JSON key
     * "remaining_second".
     */
    public long getRemaining_second() {
        return remaining_second;
    }

    public void setRemaining_second(long remaining_second) {
        this.remaining_second = remaining_second;
    }

    /**
     * startTime is seconds since boot from elapsedRealtime, captured at construction. Elapsed
     * seconds are the current reading minus this value: remaining_second 120, startTime 5000 and a
     * current reading of 5030 leave 90. It has no Expose exclusion, so a JSON key named
     * "startTime" would overwrite it.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** 奖励 */
    public class RewardBean {

        /**
         * Read from "money" inside the bonus object. The outer bean also maps a "money" key, to
         * deposit, but the two belong to different JSON objects and do not collide.
         */
        @SerializedName("money")
        private int extraMoney;// 奖励金额
        @SerializedName("sales_cnt")
        private int salesNum;// 相同数量的竞价商

        public int getExtraMoney() {
            return extraMoney;
        }

        public void setExtraMoney(int extraMoney) {
            this.extraMoney = extraMoney;
        }

        public int getSalesNum() {
            return salesNum;
        }

        public void setSalesNum(int salesNum) {
            this.salesNum = salesNum;
        }
    }

}
