/*
 * Wraps the bid-order list. data holds OrderList, and each of its orders carries an order id, a
 * bargain id, a Buyer, a Model, the price and status as text, a solution count, a read flag and a
 * creation time. sales_read is the only field with a setter, so it is the one value a caller can
 * change after the response is read.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 竞价订单列表（type 1:议价中 2:已成交 3:未成交）
 */
public class BidOrderListBaseBean extends BaseJsonBean {

	private OrderList data;

	public OrderList getData() {
		return data;
	}

	public class OrderList {
		private List<OrderBean> orders;

		public List<OrderBean> getOrders() {
			return orders;
		}
	}

	public class OrderBean {
		private String id;
		/**
		 * bargain_id is an int while id is text; a missing key gives 0.
		 */
		private int bargain_id;
		private Buyer user;
		private Model model;
		private String status_desc;
		private String buyer_price;
		private int solution_cnt;
		/**
		 * 1:未读
		 */
		private int sales_read;
		private String create_time;

		public String getId() {
			return id;
		}

		public int getBargain_id() {
			return bargain_id;
		}

		public Buyer getUser() {
			return user;
		}

		public Model getModel() {
			return model;
		}

		public String getStatus_desc() {
			return status_desc;
		}

		public String getBuyer_price() {
			return buyer_price;
		}

		public int getSolution_cnt() {
			return solution_cnt;
		}

		public int getSales_read() {
			return sales_read;
		}

		/**
		 * Changes only this in-memory copy; nothing here sends the new value anywhere.
		 */
		public void setSales_read(int sales_read) {
			this.sales_read = sales_read;
		}

		public String getCreate_time() {
			return create_time;
		}
	}

	/**
	 * This Buyer is separate from BidOrderDetailBean.Buyer: it has nickname and new_nickname in
	 * place of name and phone.
	 */
	public class Buyer {
		private String id;
		private String avatar;
		private String nickname;
		private String new_nickname;

		public String getId() {
			return id;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getNew_nickname() {
			return new_nickname;
		}
	}
}
