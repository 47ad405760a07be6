/*
 * The payload returned once a bargain is transacted: the buyer, series, model and bargain record,
 * plus a numeric status with its display text and description and a verification status. Gson
 * fills it through the field keys as BaseBean data, and the accessors simply copy values.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class BidBargainTransactedData implements BaseBean.BaseData {

	public static final String TAG = BidBargainTransactedData.class.getSimpleName();
	
	/**
	 * Read from "buyer", whereas the detail payload uses "user" for its UserBean. The right key
	 * per response must be kept.
	 */
	@SerializedName("buyer")
	private UserBean 		buyerBean;
	@SerializedName("series")
	private SeriesBean 		seriesBean;
	@SerializedName("model")
	private ModelBean 		modelBean;
	@SerializedName("bargain")
	private BidBargainBean 	bargainBean;
	/**
	 * The status int, "text" and "desc" come from the server as a set. This class does not check
	 * that they agree with each other.
	 */
	@SerializedName("status")
	private int 			status;
	@SerializedName("text")
	private String 			statusText;
	@SerializedName("desc")
	private String 			statusDesc;
	/**
	 * Left at 0 when the key is missing.
	 */
	@SerializedName("verify_status")
	private int 			verifyStatus;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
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

	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

}
