/*
 * The payload of the solution list response: the solutions, the user, series, model, bargain,
 * demand and order objects, plus page flags and an info block. Gson maps each JSON key to its
 * field, and orderStatus is expected to hold one of the ORDER_STATUS constants.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 竞标列表
 *
 */
public class BidSolutionListData implements BaseBean.BaseData {
	
	/**
	 * Order statuses start at 1, so a missing "order_status" leaves 0, which matches none of them.
	 */
	public static final int ORDER_STATUS_NORMAL 			= 1;
	public static final int ORDER_STATUS_OTHERS 			= 2;
	public static final int ORDER_STATUS_CANCEL 			= 3;

	/**
	 * The key "send_solution" is stored as isIncreasable, and its accessors are isIncreasable and
	 * setIncreasable. Searches by JSON key will not find these names.
	 */
	@SerializedName("send_solution")
	private boolean 				isIncreasable;
	/**
	 * Defaults to false when "is_my_order" is missing.
	 */
	@SerializedName("is_my_order")
	private boolean 				isMyOrder;
	/**
	 * The info title and content are separate keys. Either one can be null without the other.
	 */
	@SerializedName("info_title")
	private String 					infoTitle;
	@SerializedName("info_content")
	private String 					infoContent;
	/**
	 * Null if "solutions" is absent. Callers must check it before iterating.
	 */
	@SerializedName("solutions")
	private List<BidSolutionBean> 	solutionList;
	@SerializedName("user")
	private UserBean 				userBean;
	@SerializedName("series")
	private SeriesBean 				seriesBean;
	@SerializedName("model")
	private ModelBean 				modelBean;
	@SerializedName("bargain")
	private BidBargainBean 			bargainBean;
	/**
	 * Uses BidDemandBean2 and its nested "demands" object, unlike the detail payload's
	 * BargainDemandBean.
	 */
	@SerializedName("bargain_demand")
	private BidDemandBean2			demandBean;
	@SerializedName("bargain_order")
	private BidOrderBean 			orderBean;
	@SerializedName("order_status")
	private int 					orderStatus;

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

	public BidBargainBean getBargainBean() {
		return bargainBean;
	}

	public void setBargainBean(BidBargainBean bargainBean) {
		this.bargainBean = bargainBean;
	}

	public BidOrderBean getOrderBean() {
		return orderBean;
	}

	public void setOrderBean(BidOrderBean orderBean) {
		this.orderBean = orderBean;
	}

	public BidDemandBean2 getDemandBean() {
		return demandBean;
	}

	public void setDemandBean(BidDemandBean2 demandBean) {
		this.demandBean = demandBean;
	}

	public List<BidSolutionBean> getSolutionList() {
		return solutionList;
	}

	public void setSolutionList(List<BidSolutionBean> solutionList) {
		this.solutionList = solutionList;
	}

	public boolean isIncreasable() {
		return isIncreasable;
	}

	public void setIncreasable(boolean isIncreasable) {
		this.isIncreasable = isIncreasable;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public boolean isMyOrder() {
		return isMyOrder;
	}

	public void setMyOrder(boolean isMyOrder) {
		this.isMyOrder = isMyOrder;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

}
