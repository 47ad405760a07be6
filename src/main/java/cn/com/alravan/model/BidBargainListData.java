/*
 * The payload of a bargain list response: two permission flags, a list of bargain records, and an
 * "order" object that holds per-tab state. The nested classes mirror that object, with three state
 * entries each carrying a type and a read marker. Gson fills everything through the field keys,
 * and the accessors add no logic.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 求购单列表
 *
 */
public class BidBargainListData implements BaseBean.BaseData {

	public static final String TAG = BidBargainListData.class.getSimpleName();

	@SerializedName("agree_bid")
	private boolean 					isAgreeBid;
	@SerializedName("show_dealer_plan")
	private boolean 					isShowPlan;
	/**
	 * Null when the key is absent, and empty when the server sends []. Callers should check both
	 * before iterating.
	 */
	@SerializedName("bargains")
	private List<BidBargainBean> 		bidBargainList;
	
	// 附加字段
	@SerializedName("order")
	private BidBargainTypeSetBean 		bidBargainTypeSetBean;
	
	
	public boolean isAgreeBid() {
		return isAgreeBid;
	}

	public void setAgreeBid(boolean isAgreeBid) {
		this.isAgreeBid = isAgreeBid;
	}

	public boolean isShowPlan() {
		return isShowPlan;
	}

	public void setShowPlan(boolean isShowPlan) {
		this.isShowPlan = isShowPlan;
	}

	public BidBargainTypeSetBean getBidBargainTypeSetBean() {
		return bidBargainTypeSetBean;
	}

	public void setBidBargainTypeSetBean(BidBargainTypeSetBean bidBargainTypeSetBean) {
		this.bidBargainTypeSetBean = bidBargainTypeSetBean;
	}

	public List<BidBargainBean> getBidBargainList() {
		return bidBargainList;
	}

	public void setBidBargainList(List<BidBargainBean> bidBargainList) {
		this.bidBargainList = bidBargainList;
	}


	/**
	 * A non-static inner class, so every instance is tied to an enclosing BidBargainListData.
	 */
	public class BidBargainTypeSetBean {

		/**
		 * The key names "bargaining", "transaction" and "nodeal" must match the JSON exactly. Each
		 * entry may be null on its own if its key is missing.
		 */
		@SerializedName("bargaining")
		private BidBargainTypeStateBean 		bargainingStateBean;
		@SerializedName("transaction")
		private BidBargainTypeStateBean 		transactionStateBean;
		@SerializedName("nodeal")
		private BidBargainTypeStateBean 		nodealStateBean;

		public BidBargainTypeStateBean getBargainingStateBean() {
			return bargainingStateBean;
		}

		public void setBargainingStateBean(BidBargainTypeStateBean bargainingStateBean) {
			this.bargainingStateBean = bargainingStateBean;
		}

		public BidBargainTypeStateBean getTransactionStateBean() {
			return transactionStateBean;
		}

		public void setTransactionStateBean(BidBargainTypeStateBean transactionStateBean) {
			this.transactionStateBean = transactionStateBean;
		}

		public BidBargainTypeStateBean getNodealStateBean() {
			return nodealStateBean;
		}

		public void setNodealStateBean(BidBargainTypeStateBean nodealStateBean) {
			this.nodealStateBean = nodealStateBean;
		}
		
		/**
		 * Nested one level deeper inside BidBargainTypeSetBean, as an inner class of that class.
		 */
		public class BidBargainTypeStateBean {
			
			@SerializedName("type")
			private int 		type;
			/**
			 * Read from "sales_read" as an int. A missing key leaves 0.
			 */
			@SerializedName("sales_read")
			private int 		unreadState;

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

			public int getUnreadState() {
				return unreadState;
			}

			public void setUnreadState(int unreadState) {
				this.unreadState = unreadState;
			}
			
		}
		
	}



}
