/*
 * The bid result payload: the seller and buyer, series, model and bargain record, share
 * parameters, and several status codes. The constants here name the values that the status, packet
 * and reward fields are expected to hold. Gson fills the fields through their keys, and the
 * accessors add no logic.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class BidResultData implements BaseBean.BaseData {
	
	/**
	 * Status values run from 1, so an absent "status" leaves 0, which matches neither
	 * STATUS_FAILURE nor STATUS_SUCCESS.
	 */
	public static final int STATUS_FAILURE 					= 1;	// 失败
	public static final int STATUS_SUCCESS 					= 2;	// 成功

	/**
	 * The packet codes are ints compared with packetStatus. Here 0 is both "disabled" and the
	 * default for a missing "is_pocket" key.
	 */
	public static final int PACKET_STATUS_DISABLE 			= 0;	// 红包不可用
	public static final int PACKET_STATUS_ENABLE 			= 1;	// 红包可用

	/**
	 * The reward codes are Strings to match rewardState. Compare them with equals. A null
	 * rewardState matches neither constant.
	 */
	public static final String REWARD_STATE_NON_REWARD 		= "0";
	public static final String REWARD_STATE_REWARD 			= "1";

	/**
	 * "sales" fills sellerBean and "user" fills buyerBean. Both keys decode into the same UserBean
	 * type.
	 */
	@SerializedName("sales")
	private UserBean 			sellerBean;
	@SerializedName("user")
	private UserBean 			buyerBean;
	@SerializedName("series")
	private SeriesBean 			seriesBean;
	@SerializedName("model")
	private ModelBean 			modelBean;
	@SerializedName("bargain")
	private BidBargainBean 		bargainBean;
	@SerializedName("wechat_params")
	private ShareParamBean 		shareParamBean;	// 微信分享参数
	@SerializedName("status")
	private int 				status;
	@SerializedName("text")
	private String 				text;
	@SerializedName("desc")
	private String 				desc;
	@SerializedName("verify_status")
	private int 				verifyStatus;
	/**
	 * The JSON key is "is_pocket" even though the field is named packetStatus.
	 */
	@SerializedName("is_pocket")
	private int 				packetStatus;
	@SerializedName("pocket_desc")
	private String 				packetDesc;
	/**
	 * Taken from "is_bonus" as a String rather than an int, which is why the reward constants are
	 * Strings too.
	 */
	@SerializedName("is_bonus")
	private String 				rewardState;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public SeriesBean getSeriesBean() {
		return seriesBean;
	}

	public void setSeriesBean(SeriesBean seriesBean) {
		this.seriesBean = seriesBean;
	}

	public ModelBean getModelBean() {
		return modelBean;
	}

	public void setModelBean(ModelBean modelBean) {
		this.modelBean = modelBean;
	}

	public BidBargainBean getBargainBean() {
		return bargainBean;
	}

	public void setBargainBean(BidBargainBean bargainBean) {
		this.bargainBean = bargainBean;
	}

	public UserBean getSellerBean() {
		return sellerBean;
	}

	public void setSellerBean(UserBean sellerBean) {
		this.sellerBean = sellerBean;
	}

	public UserBean getBuyerBean() {
		return buyerBean;
	}

	public void setBuyerBean(UserBean buyerBean) {
		this.buyerBean = buyerBean;
	}

	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public int getPacketStatus() {
		return packetStatus;
	}

	public void setPacketStatus(int packetStatus) {
		this.packetStatus = packetStatus;
	}

	public ShareParamBean getShareParamBean() {
		return shareParamBean;
	}

	public void setShareParamBean(ShareParamBean shareParamBean) {
		this.shareParamBean = shareParamBean;
	}

	public String getPacketDesc() {
		return packetDesc;
	}

	public void setPacketDesc(String packetDesc) {
		this.packetDesc = packetDesc;
	}

	public String getRewardState() {
		return rewardState;
	}

	public void setRewardState(String rewardState) {
		this.rewardState = rewardState;
	}

}
