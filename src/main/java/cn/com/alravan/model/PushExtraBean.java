/*
 * Holds the per-category counters carried in a push message's extra JSON and stores them in
 * SharedPreferences as one JSON string. Gson fills each annotated field from its snake_case key,
 * both when a push extra is parsed and when the stored string is read back. BUILDER rebuilds an
 * instance from the value stored under TAG, or removes that value. writeToPreferences on an
 * instance stores it under the same key, so a read returns null until some write has happened.
 * JSON keys missing from the input leave their field at 0 or false.
 */
package cn.com.alravan.model;

import android.content.SharedPreferences;

import cn.com.alravan.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

/**
 * 推送额外信息
 *
 */
public class PushExtraBean implements GlobalVariable.PreferencesStore {
    /**
     * The simple class name is the SharedPreferences key used by buildFromPreferences,
     * clearToPreferences and writeToPreferences. Renaming the class changes the key, and data
     * stored under the old name is no longer found.
     */
    public static final String TAG = PushExtraBean.class.getSimpleName();
    /**
     * Stateless reader and remover for the stored bean. Both methods work on whatever
     * SharedPreferences they are given, so the caller must pass the same preferences that
     * writeToPreferences used.
     */
    public static final GlobalVariable.PreferencesStore.Builder<PushExtraBean> BUILDER = new GlobalVariable.PreferencesStore.Builder<PushExtraBean>() {

        @Override
        public PushExtraBean buildFromPreferences(SharedPreferences preferences) {
            final GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();
            // A missing key falls back to "", so absent data and an empty stored value both end in
            // the null return below. Callers must handle null rather than expect an all-zero bean.
            String jsonStr = preferences.getString(PushExtraBean.TAG, "");
            if (StringUtils.isEmpty(jsonStr)) {
                return null;
            } else {
                // A non-empty value goes straight to Gson. Malformed JSON is not caught here, so
                // Gson's parse exception reaches the caller.
                return gson.fromJson(jsonStr, PushExtraBean.class);
            }
        }

        @Override
        public void clearToPreferences(SharedPreferences preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            // Removes only this bean's key and leaves other entries in the same preferences in
            // place. commit() writes synchronously before returning.
            editor.remove(PushExtraBean.TAG);
            editor.commit();
        }

    };

    /**
     * openid
     */
    @SerializedName("openid")
    private String openId;

    /**
     * 待回复的经销商询价单
     */
    @SerializedName("ask_cnt")
    private int askCount;
    /**
     * 砍价新增
     */
    @SerializedName("bargain_cnt")
    private int bargainCount;
    /**
     * 待处理砍价订单数量
     */
    @SerializedName("bargain_order_cnt")
    private int bargainOrderCount;
    /**
     * 待处理特约订单数量
     */
    @SerializedName("cash_cnt")
    private int cashCount;
    /**
     * 待处理客诉数量
     */
    @SerializedName("complaint_cnt")
    private int complaintCount;
    /**
     * 待处理入驻学院申请数量
     */
    @SerializedName("school_cnt")
    private int schoolCount;
    /**
     * 店铺销量
     */
    @SerializedName("buyer_cnt")
    private int buyerCount;

    /**
     * 待处理特约新增
     */
    @SerializedName("special_order_cnt")
    private int specialCount;
    /**
     * 待处理竞价订单数量
     */
    @SerializedName("new_bid_cnt")
    private int bidCount;
    /**
     * 待处理我的回复（系列/价格、降价信息、基本信息）
     */
    @SerializedName("reply_demand_cnt")
    private int replyCount;
    /**
     * 待处理活动上传新增
     */
    @SerializedName("active_cnt")
    private int activeCount;
    /**
     * 待处理库存礼包
     */
    @SerializedName("gift_cnt")
    private int giftCount;
    /**
     * 待处理竞价订单入驻学院提醒
     */
    @SerializedName("notify_cnt")
    private int notifyCount;
    /**
     * 各类未读
     */
    @SerializedName("miss_unread_cnt")
    private int unreadCount;

    /**
     * 待处理竞价订单
     */
    @SerializedName("bid_order_cnt")
    private int bidOrderCount;

    /**
     * Filled from "reply_read_cnt". PushMessageHelper's tab rules do not read it.
     */
    @SerializedName("reply_read_cnt")
    private int readCount;

    /**
     * 联系人
     */
    @SerializedName("contact_cnt")
    private int customerCount;

    /**
     * 首页未读
     */
    @SerializedName("homepage_cnt")
    private int homeCount;

    /**
     * 内容类型
     */
    @SerializedName("content_type")
    private int contentType;

    /**
     * 砍价单是否是新的。
     */
    private boolean bargainNew;
    /**
     * 经销商内部账号不扣费
     */
    @SerializedName("dis_free")
    private boolean disFree;

    /**
     * Filled from "dis_free" and written back by writeToPreferences with the other fields.
     * PushMessageHelper does not read it.
     */
    public boolean isDisFree() {
        return disFree;
    }

    public void setDisFree(boolean disFree) {
        this.disFree = disFree;
    }

    /**
     * openid
     *
     * @return openId
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * openid
     *
     * @param openId openid
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 询价
     *
     * @return 询价数为
     */
    public int getAskCount() {
        // PushMessageHelper.configAskState turns a positive value into a bubble on the ask tab.
        // For example, 3 gives STATE_BUBBLE with askNum 3, and 0 gives STATE_NOTHING.
        return askCount;
    }

    /**
     * 询价
     *
     * @param askCount 询价数为
     */
    public void setAskCount(int askCount) {
        this.askCount = askCount;
    }

    /**
     * 我要砍价
     *
     * @return 待砍价订单数
     */
    public int getBargainCount() {
        // Copied into PushMessageHelper's bargainNum whenever a bargain-group message arrives.
        return bargainCount;
    }

    /**
     * 我要砍价
     *
     * @param bargainCount 待砍价订单数
     */
    public void setBargainCount(int bargainCount) {
        this.bargainCount = bargainCount;
    }

    /**
     * 待处理砍价订单
     *
     * @return 待处理砍价订单数
     */
    public int getBargainOrderCount() {
        return bargainOrderCount;
    }

    /**
     * 待处理砍价订单
     *
     * @param bargainOrderCount 待处理砍价订单数
     */
    public void setBargainOrderCount(int bargainOrderCount) {
        this.bargainOrderCount = bargainOrderCount;
    }

    /**
     * 待处理竞价订单
     *
     * @return 待处理竞价订单数
     */
    public int getBidOrderCount() {
        return bidOrderCount;
    }

    /**
     * 待处理竞价订单
     *
     * @param bidOrderCount 待处理竞价订单数
     */
    public void setBidOrderCount(int bidOrderCount) {
        this.bidOrderCount = bidOrderCount;
    }

    /**
     * 联系人
     *
     * @return 联系人个数
     */
    public int getCustomerCount() {
        // Any positive value makes PushMessageHelper show a bubble on the customer tab.
        return customerCount;
    }

    /**
     * 联系人
     *
     * @param customerCount 联系人个数
     */
    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }

    /**
     * 待处理客诉
     *
     * @return 待处理客诉数
     */
    public int getComplaintCount() {
        // Added to getSpecialCount to form the mine tab's bubble count in PushMessageHelper.
        return complaintCount;
    }

    /**
     * 待处理客诉
     *
     * @param complainCount 待处理客诉数
     */
    public void setComplaintCount(int complainCount) {
        this.complaintCount = complainCount;
    }

    /**
     * 待处理竞价订单入驻学院提醒
     *
     * @return 待处理订单数
     */
    public int getNotifyCount() {
        // One of six counters whose sum puts a point on the mine tab when the bubble count is
        // zero. The six are notify, cash, reply, active, gift and school.
        return notifyCount;
    }

    /**
     * 待处理竞价订单入驻学院提醒
     *
     * @param notifyCount 待处理订单数
     */
    public void setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
    }

    /**
     * 待处理特约订单数量
     *
     * @return 待处理订单数
     */
    public int getCashCount() {
        return cashCount;
    }

    /**
     * 待处理特约订单数量
     *
     * @param cashCount 待处理订单数
     */
    public void setCashCount(int cashCount) {
        this.cashCount = cashCount;
    }

    /**
     * 待处理特约订单
     *
     * @return 待处理特约订单
     */
    public int getSpecialCount() {
        // Paired with the complaint count: any positive total of the two gives the mine tab a
        // bubble.
        return specialCount;
    }

    /**
     * 待处理特约订单
     *
     * @param specialCount 待处理特约订单
     */
    public void setSpecialCount(int specialCount) {
        this.specialCount = specialCount;
    }

    /**
     * 竞价
     *
     * @return 竞价回复数
     */
    public int getBidCount() {
        return bidCount;
    }

    /**
     * 竞价
     *
     * @param bidCount 竞价回复数
     */
    public void setBidCount(int bidCount) {
        this.bidCount = bidCount;
    }

    /**
     * 我的回复数量
     *
     * @return 我的回复待处理的数量
     */
    public int getReplyCount() {
        return replyCount;
    }

    /**
     * 我的回复数量
     *
     * @param replyCount 我的回复待处理的数量
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * 活动上传待处理员量
     *
     * @return 待处理数
     */
    public int getActiveCount() {
        return activeCount;
    }

    /**
     * 活动上传待处理员量
     *
     * @param activeCount 待处理数
     */
    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    /**
     * 库存礼包待处理员量
     *
     * @return 待处理数
     */
    public int getGiftCount() {
        return giftCount;
    }

    /**
     * 库存礼包待处理员量
     *
     * @param giftCount 待处理数
     */
    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    /**
     * 入驻学院待处理员量
     *
     * @return 待处理数
     */
    public int getSchoolCount() {
        return schoolCount;
    }

    /**
     * 入驻学院待处理员量
     *
     * @param schoolCount 待处理数
     */
    public void setSchoolCount(int schoolCount) {
        this.schoolCount = schoolCount;
    }

    /**
     * 首页未读
     *
     * @return 待处理数
     */
    public int getHomeCount() {
        return homeCount;
    }

    /**
     * 首页未读
     *
     * @param homeCount 待处理数
     */
    public void setHomeCount(int homeCount) {
        this.homeCount = homeCount;
    }

    /**
     * 店铺销量
     *
     * @return 销量数
     */
    public int getBuyerCount() {
        return buyerCount;
    }

    /**
     * 店铺销量
     *
     * @param buyerCount 销量数
     */
    public void setBuyerCount(int buyerCount) {
        this.buyerCount = buyerCount;
    }

    /**
     * 各类未读
     *
     * @return 未读
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * 各类未读
     *
     * @param unreadCount 未读
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    /**
     * 内容类型
     *
     * @return
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * 内容类型
     *
     * @param contentType
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean isBargainNew() {
        return bargainNew;
    }

    public void setBargainNew(boolean bargainNew) {
        this.bargainNew = bargainNew;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences) {
        final GsonBuilder builder = new GsonBuilder();
        final Gson gson = builder.create();
        // Serializes every non-transient field, bargainNew included, and the put below overwrites
        // any earlier value at TAG. A new Gson is built on each call.
        String jsonStr = gson.toJson(this, PushExtraBean.class);
        if (!StringUtils.isEmpty(jsonStr)) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(TAG, jsonStr);
            edit.commit();
        }
    }

}
