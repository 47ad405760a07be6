/*
 * Carries one push notification: its id, title, text, type code and the extra counters parsed into
 * a PushExtraBean. Type constants come in four groups, each made of a word plus numeric codes
 * stored as strings. PushMessageHelper matches messageType against these groups to decide which
 * tab to refresh. The default type "default" matches no tab. Neither do TYPE_HOME, TYPE_ASK_REPLY,
 * TYPE_BARGAIN_CHAT_LIST or the two clue codes.
 */
package cn.com.alravan.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 推送消息bean
 * 
 */
public class PushMessageBean {

    /**
     * 询价
     */
    public static final String TYPE_ASK = "ask";
    /**
     * Codes are compared as strings with equals, so "01" would not match "1".
     */
    public static final String TYPE_ASK_NEW = "1";
    public static final String TYPE_ASK_APPEND = "2";
    /**
     * Not in PushMessageHelper's ask group. A message of this type clears every tab's refresh flag
     * and leaves all tab states as they were.
     */
    public static final String TYPE_ASK_REPLY = "18";

    /**
     * 最近用户
     */
    public static final String TYPE_CUSTOMER = "customer";
    public static final String TYPE_CUSTOMER_LAST = "3";
    public static final String TYPE_CUSTOMER_TODAY = "4";
    public static final String TYPE_CUSTOMER_NEW = "17";

    /**
     * 线索
     */
    public static final String TYPE_CLUE_LIST = "20";
    public static final String TYPE_CLUE_CUSTOMER_DETAIL_FOLLOW = "21";


    /**
     * 我的
     */
    public static final String TYPE_MINE = "mine";
    /**
     * 客诉
     */
    public static final String TYPE_MINE_COMPLAIN = "5";
    /**
     * 活动
     */
    public static final String TYPE_MINE_ACTIVITIES = "6";
    /**
     * 账户
     */
    public static final String TYPE_MINE_ACCOUNT = "9";
    /**
     * 特约
     */
    public static final String TYPE_MINE_SPECIAL = "10";
    /**
     * 销量
     */
    public static final String TYPE_MINE_ACHIEVEMENT = "11";
    /**
     * 消息
     */
    public static final String TYPE_MINE_NOTIFICATION = "14";
    /**
     * 我的回复系列/价格、补充降价信息、基本信息刷新待处理
     */
    public static final String TYPE_MINE_REPLY_SERIES = "15";
    /**
     * 首页
     */
    public static final String TYPE_HOME = "16";

    /**
     * 砍价
     */
    public static final String TYPE_BARGAIN = "bargain";
    public static final String TYPE_BARGAIN_ORDER_NEW = "7";
    public static final String TYPE_BARGAIN_ORDER_LIST = "8";
    public static final String TYPE_BARGAIN_NEW = "12";
    public static final String TYPE_BARGAIN_LIST = "13";
    public static final String TYPE_BARGAIN_CHAT_LIST = "19";


    /**
     * 默认
     */
    public static final String TYPE_DEFAULT = "default";
    /**
     * 通知id
     */
    private int notifactionId;
    /**
     * 标题
     */
    private String title;
    /**
     * 推送内容
     */
    private String message;
    /**
     * 推送类型
     */
    private String messageType = TYPE_DEFAULT;
    /**
     * 用于解析推送的额外信息
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * Starts as an empty bean with every counter at 0. A message whose extra is never set still
     * gives PushMessageHelper a non-null bean.
     */
    private PushExtraBean extraBean = new PushExtraBean();

    public int getNotifactionId() {
        return notifactionId;
    }

    public void setNotifactionId(int notifactionId) {
        this.notifactionId = notifactionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String type) {
        this.messageType = type;
    }

    public PushExtraBean getExtraBean() {
        return extraBean;
    }

    public void setExtraBean(String extra) {
        // Gson returns null for a null or empty string, which leaves getExtraBean null and makes
        // PushMessageHelper.configState skip its update. Malformed JSON throws from here.
        this.extraBean = gson.fromJson(extra, PushExtraBean.class);
    }


}
