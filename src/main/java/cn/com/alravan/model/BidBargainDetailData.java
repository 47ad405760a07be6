/*
 * The payload of a bargain detail response: verification status, user, series, model and demand
 * objects, plus an optional bargain record. It is deserialized as BaseBean data by Gson through
 * its field keys. All members are plain accessors.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 求购单详情
 *
 */
public class BidBargainDetailData implements BaseBean.BaseData {

	/**
	 * The simple class name, giving a constant tag for this payload type.
	 */
	public static final String TAG = BidBargainDetailData.class.getSimpleName();

	/**
	 * Stays 0 when the response omits "verify_status".
	 */
	@SerializedName("verify_status")
	private int 				verifyStatus;
	@SerializedName("user")
	private UserBean 			userBean;
	@SerializedName("series")
	private SeriesBean 			seriesBean;
	@SerializedName("model")
	private ModelBean 			modelBean;
	/**
	 * Typed as BargainDemandBean, not BidDemandBean2, so this payload uses a different demand
	 * shape from the solution list.
	 */
	@SerializedName("bargain_demand")
	private BargainDemandBean	bidDemandBean;
	
	// 附加字段
	@SerializedName("bargain")
	private BidBargainBean 		bidBargainBean;
	
	
	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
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

	public BargainDemandBean getBidDemandBean() {
		return bidDemandBean;
	}

	public void setBidDemandBean(BargainDemandBean bidDemandBean) {
		this.bidDemandBean = bidDemandBean;
	}

	public BidBargainBean getBidBargainBean() {
		return bidBargainBean;
	}

	public void setBidBargainBean(BidBargainBean bidBargainBean) {
		this.bidBargainBean = bidBargainBean;
	}
	
}
