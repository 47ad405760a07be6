/*
 * Holds the data part of a bid-list response: an agreement flag, a bid count, a flag for showing
 * the dealer plan, and the bids. Each Bid carries a user, a model, a registration city, a buyer
 * price, a price difference with a price_plus flag, and a reward amount with a flag for showing
 * it. Prices and money stay as strings, so callers must parse them before doing any arithmetic.
 */
package cn.com.alravan.beans;

import java.util.List;

public class BidListBean extends BaseJsonBean {

	private BidList data;

	public BidList getData() {
		return data;
	}

	public class BidList {
		private boolean agree_bid;
		private int bid_count;
		private boolean show_dealer_plan;
		private List<Bid> bids;

		public boolean isAgree_bid() {
			return agree_bid;
		}

		public boolean isSshow_dealer_plan() {
			return show_dealer_plan;
		}

		public int getBid_count() {
			return bid_count;
		}

		/**
		 * bid_count is the only field with a setter, and nothing here keeps it in step with the
		 * size of bids.
		 */
		public void setBid_count(int bid_count) {
			this.bid_count = bid_count;
		}

		public List<Bid> getBids() {
			return bids;
		}

	}

	public class Bid {

		private String id;
		private User user;
		private Model model;
		private String register_city;
		private String buyer_price;
		private String diff_price;
		private boolean price_plus;
		private String reward_money;
		private boolean reward_show;

		public String getId() {
			return id;
		}

		public User getUser() {
			return user;
		}

		public Model getModel() {
			return model;
		}

		public String getRegister_city() {
			return register_city;
		}

		public String getBuyer_price() {
			return buyer_price;
		}

		public String getDiff_price() {
			return diff_price;
		}

		public boolean isPrice_plus() {
			return price_plus;
		}

		public String getReward_money() {
			return reward_money;
		}

		public boolean isReward_show() {
			return reward_show;
		}

	}

}
