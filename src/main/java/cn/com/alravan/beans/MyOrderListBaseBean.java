/*
 * Holds the user's orders as a flat list. Each order has an id, a Model, price and status text, an
 * unread flag and its last update time as text.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 我的订单列表（/bid-orders/all），data 是订单数组
 */
public class MyOrderListBaseBean extends BaseJsonBean {

	private List<MyOrderListBean> data;

	public List<MyOrderListBean> getData() {
		return data;
	}

	public class MyOrderListBean {
		private String id;
		private Model model;
		private String price;
		private String status_desc;
		/**
		 * unread is a boolean here, whereas BidOrderListBaseBean marks reading with the int
		 * sales_read; a missing key reads as false.
		 */
		private boolean unread;
		private String last_update_time;

		public String getId() {
			return id;
		}

		public Model getModel() {
			return model;
		}

		public String getPrice() {
			return price;
		}

		public String getStatus_desc() {
			return status_desc;
		}

		public boolean isUnread() {
			return unread;
		}

		public String getLast_update_time() {
			return last_update_time;
		}
	}
}
