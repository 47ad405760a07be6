/*
 * Holds one bid order from the detail response: the nested Buyer, the Model, the city, prices and
 * colours as text, the purchase way, a remark and the state. Nothing here parses or computes.
 * Every field is private and has only a getter. The only non-text values are price_plus and
 * status.
 */
package cn.com.alravan.beans;

/**
 * 订单详情（/bid-orders/detail 的 data）
 */
public class BidOrderDetailBean {
	private String id;
	private Buyer user;
	private Model model;
	private String register_city;
	private String buyer_price;
	private String diff_price;
	/**
	 * A primitive, so a response that omits price_plus reads as false, not null.
	 */
	private boolean price_plus;
	private String middle_explain;
	private String out_color;
	private String in_color;
	private String buy_car_way;
	private String remark;
	private String broken_at;
	private String bargain_money;
	/**
	 * 1、2:成功（2可查看余额） 3、4:失败
	 */
	private int status;
	/**
	 * status_desc and status_detail are text beside the int status, so a caller can show the state
	 * without mapping codes to words.
	 */
	private String status_desc;
	private String status_detail;

	public String getId() {
		return id;
	}

	public Buyer getUser() {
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

	public String getMiddle_explain() {
		return middle_explain;
	}

	public String getOut_color() {
		return out_color;
	}

	public String getIn_color() {
		return in_color;
	}

	public String getBuy_car_way() {
		return buy_car_way;
	}

	public String getRemark() {
		return remark;
	}

	public String getBroken_at() {
		return broken_at;
	}

	public String getBargain_money() {
		return bargain_money;
	}

	/**
	 * Returns 0 when the response has no status, and 0 is none of the codes 1 to 4 listed on the
	 * field.
	 */
	public int getStatus() {
		return status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public String getStatus_detail() {
		return status_detail;
	}

	/**
	 * The buyer of the order; unlike User it carries the phone number.
	 */
	public class Buyer {
		/**
		 * Buyer is a non-static inner class, so each instance belongs to an enclosing
		 * BidOrderDetailBean; every field is text and null when its key is missing.
		 */
		private String id;
		private String name;
		private String avatar;
		private String phone;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getPhone() {
			return phone;
		}
	}
}
