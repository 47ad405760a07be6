/*
 * Holds one bargaining conversation as parsed by Gson: its status code and text, the car series,
 * the buyer, the chat messages, red-packet flags, the buyer's verification state and the accepted
 * demand and solution. The two red-packet flags arrive as strings "0" or "1", while status and
 * verification are ints, and each set of constants above matches one field. The accepted ids use
 * the same JSON keys as the per-message ids in BargainChatBean, so the two can be compared
 * directly.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description : 咨价列表中，每一个咨价信息的数据类
 */
public class BargainChatListData implements BaseBean.BaseData {

    /** 状态-竞价中 */
    public static final int STATUS_BARGAINING = 0;
    /** 状态- 交易完成 */
    public static final int STATUS_TRADED = 1;
    /** 状态-其他人交易完成 */
    public static final int STATUS_TRADED_OTHERS = 2;
    /** 状态-已取消 */
    public static final int STATUS_CANCELED = 3;
    /** 状态-已接受 */
    public static final int STATUS_ACCEPTED = 4;
    /** 状态-其他人竞价中 */
    public static final int STATUS_BARGAINING_OTHERS = 5;
    /** 数据-该咨价需要红包的标志 */
    public static final String ANIMATE_STATE_DISPLAY = "1";
    /** 数据-该咨价不需要红包的标志 */
    public static final String ANIMATE_STATE_NO_DISPLAY = "0";
    /** 红包状态-可领取 */
    public static final String REWARD_STATE_REWARD = "1";
    /** 红包状态-不可领取 */
    public static final String REWARD_STATE_NON_REWARD = "0";
    /** 未认证 */
    public static final int VERIFY_STATUS_NOT_CERTIFIED = 0;
    /** 已认证 */
    public static final int VERIFY_STATUS_CERTIFIED = 1;
    /**
     * Evaluates to the simple class name, "BargainChatListData".
     */
    public static final String TAG = BargainChatListData.class.getSimpleName();
    /**
     * Holds one of the STATUS_* ints, 0 through 5.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("status_desc")
    private String statusDesc;
    @SerializedName("series")
    private SeriesBean seriesBean;
    @SerializedName("buyer")
    private UserBean buyerBean;
    /**
     * Nothing initializes this list, so it is null when "list" is absent.
     */
    @SerializedName("list")
    private List<BargainChatBean> chatList;
    /**
     * A String compared with ANIMATE_STATE_DISPLAY or ANIMATE_STATE_NO_DISPLAY. Compare it with
     * equals, because a parsed string is a separate instance and == fails; it is null when absent,
     * so call equals on the constant.
     */
    @SerializedName("animate_show")
    private String animateState;// animate_state==1时，红包可点击状态显示
    /**
     * Same comparison rule as animateState, against REWARD_STATE_REWARD and
     * REWARD_STATE_NON_REWARD.
     */
    @SerializedName("is_bonus")
    private String rewardState;// 红包状态  0没有红包,1有红包
    @SerializedName("is_verified")
    private int isVerified;// 买家认证状态 0：未，1：认证
    @SerializedName("bargain_demand")
    private BargainDemandBean acceptedDemandBean;
    /**
     * Both accepted ids stay 0 when their keys are missing, which cannot be told apart from an id
     * of 0.
     */
    @SerializedName("bargain_demand_id")
    private int acceptedDemandId;// 已接受的需求ID
    @SerializedName("bargain_solution_id")
    private int acceptedSolutionId;// 已接受的方案ID

    public String getRewardState() {
        return rewardState;
    }

    public void setRewardState(String rewardState) {
        this.rewardState = rewardState;
    }

    public String getAnimateState() {
        return animateState;
    }

    public void setAnimateState(String animateState) {
        this.animateState = animateState;
    }

    public List<BargainChatBean> getChatList() {
        return chatList;
    }

    public void setChatList(List<BargainChatBean> chatList) {
        this.chatList = chatList;
    }

    public UserBean getBuyerBean() {
        return buyerBean;
    }

    public void setBuyerBean(UserBean buyerBean) {
        this.buyerBean = buyerBean;
    }

    public SeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(SeriesBean seriesBean) {
        this.seriesBean = seriesBean;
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

    public int getAcceptedDemandId() {
        return acceptedDemandId;
    }

    public void setAcceptedDemandId(int acceptedDemandId) {
        this.acceptedDemandId = acceptedDemandId;
    }

    public int getAcceptedSolutionId() {
        return acceptedSolutionId;
    }

    public void setAcceptedSolutionId(int acceptedSolutionId) {
        this.acceptedSolutionId = acceptedSolutionId;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int verified) {
        isVerified = verified;
    }

    public BargainDemandBean getAcceptedDemandBean() {
        return acceptedDemandBean;
    }

    public void setAcceptedDemandBean(BargainDemandBean acceptedDemandBean) {
        this.acceptedDemandBean = acceptedDemandBean;
    }
}
