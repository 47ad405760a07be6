package cn.com.alravan.beans;

/**
 * The "mine" tab: the sales user, the advisor (admin), the service figures, the clue summary and
 * the bubble counts of the entries.
 */
public class SalesAcountBaseBean extends BaseJsonBean {

	private SalesAcountBean data;

	public SalesAcountBean getData() {
		return data;
	}

	/**
	 * online is 1 when the user counts as online; online_desc is its text.
	 */
	public class SalesAcountBean {
		private SalesUserBean user;
		private LoginBean.Admin admin;
		private int online;
		private String online_desc;
		private float satisfaction;
		private String reply_rate;
		private CustomerClueBean customer_clue;
		private SalesBubbleBean bubble;

		public SalesUserBean getUser() {
			return user;
		}

		public LoginBean.Admin getAdmin() {
			return admin;
		}

		public int getOnline() {
			return online;
		}

		public String getOnline_desc() {
			return online_desc;
		}

		public float getSatisfaction() {
			return satisfaction;
		}

		public String getReply_rate() {
			return reply_rate;
		}

		public CustomerClueBean getCustomer_clue() {
			return customer_clue;
		}

		public SalesBubbleBean getBubble() {
			return bubble;
		}
	}

	public class SalesUserBean {
		private String name;
		private String avatar;
		private String integral;

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getIntegral() {
			return integral;
		}
	}

	/**
	 * The month's customer clues: show_date is the month shown, places the ranking text and url
	 * the page explaining how to get more clues.
	 */
	public class CustomerClueBean {
		private String show_date;
		private String countomer_cnt;
		private String places;
		private String url;

		public String getShow_date() {
			return show_date;
		}

		public String getCountomer_cnt() {
			return countomer_cnt;
		}

		public String getPlaces() {
			return places;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Unread counts per entry; the screen clears one when its list has been seen.
	 */
	public class SalesBubbleBean {
		private int active_cnt;
		private int school_cnt;
		private int complaint_cnt;
		private int notify_cnt;
		private int gift_cnt;
		private int cash_cnt;
		private int special_cnt;
		private int reply_demand_cnt;

		public int getActive_cnt() {
			return active_cnt;
		}

		public void setActive_cnt(int active_cnt) {
			this.active_cnt = active_cnt;
		}

		public int getSchool_cnt() {
			return school_cnt;
		}

		public void setSchool_cnt(int school_cnt) {
			this.school_cnt = school_cnt;
		}

		public int getComplaint_cnt() {
			return complaint_cnt;
		}

		public void setComplaint_cnt(int complaint_cnt) {
			this.complaint_cnt = complaint_cnt;
		}

		public int getNotify_cnt() {
			return notify_cnt;
		}

		public void setNotify_cnt(int notify_cnt) {
			this.notify_cnt = notify_cnt;
		}

		public int getGift_cnt() {
			return gift_cnt;
		}

		public void setGift_cnt(int gift_cnt) {
			this.gift_cnt = gift_cnt;
		}

		public int getCash_cnt() {
			return cash_cnt;
		}

		public void setCash_cnt(int cash_cnt) {
			this.cash_cnt = cash_cnt;
		}

		public int getSpecial_cnt() {
			return special_cnt;
		}

		public void setSpecial_cnt(int special_cnt) {
			this.special_cnt = special_cnt;
		}

		public int getReply_demand_cnt() {
			return reply_demand_cnt;
		}

		public void setReply_demand_cnt(int reply_demand_cnt) {
			this.reply_demand_cnt = reply_demand_cnt;
		}
	}
}
