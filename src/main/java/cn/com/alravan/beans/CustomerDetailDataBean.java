/*
 * Holds one customer's detail: the buyer, follow-up fields, the banner and dialog flags with their
 * texts, share parameters and a list of feed entries. Each BuyerFeedData pairs a type string with
 * a BuyerFeedBlock whose fields cover every entry kind, so a reader picks which fields to use by
 * that type. dialog_show is the only field with a setter, so it is the one value a caller can
 * change in this copy.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * The data of a customer detail: the buyer, the follow-up status, the tip bar, the floor dialog,
 * the share parameters and the feed timeline, newest first.
 */
public class CustomerDetailDataBean {
	private User user;
	/**
	 * action_status and is_pocket are ints; both read as 0 when the response omits them.
	 */
	private int action_status;
	private String remark;
	/**
	 * banner_show and dialog_show default to false when their keys are missing, and the matching
	 * message then stays null.
	 */
	private boolean banner_show;
	private String banner_msg;
	private boolean dialog_show;
	private String dialog_msg;
	private int is_pocket;
	private ShareParamBean wechat_params;
	private List<BuyerFeedData> buyer_feeds;

	public User getUser() {
		return user;
	}

	public int getAction_status() {
		return action_status;
	}

	public String getRemark() {
		return remark;
	}

	public boolean isBanner_show() {
		return banner_show;
	}

	public String getBanner_msg() {
		return banner_msg;
	}

	public boolean isDialog_show() {
		return dialog_show;
	}

	/**
	 * Changes only this object; nothing here reports the change elsewhere.
	 */
	public void setDialog_show(boolean dialog_show) {
		this.dialog_show = dialog_show;
	}

	public String getDialog_msg() {
		return dialog_msg;
	}

	public int getIs_pocket() {
		return is_pocket;
	}

	public ShareParamBean getWechat_params() {
		return wechat_params;
	}

	public List<BuyerFeedData> getBuyer_feeds() {
		return buyer_feeds;
	}

	public static class ShareParamBean {
		private String title;
		private String description;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * One timeline entry. type names the kind of entry (e.g. "ReplyPrice",
	 * "SalesCustomerAction_3") and block holds its fields.
	 */
	public static class BuyerFeedData {
		private String create_time;
		private String type;
		private BuyerFeedBlock block;

		public String getCreate_time() {
			return create_time;
		}

		public String getType() {
			return type;
		}

		public BuyerFeedBlock getBlock() {
			return block;
		}
	}

	/**
	 * The fields of a timeline entry. Each entry type fills only the keys it uses. date and
	 * date_time are Unix seconds.
	 */
	public static class BuyerFeedBlock {
		private String id;
		private int type;
		private String ask_price_id;
		private String content;
		/**
		 * date and date_time are long, so converting to milliseconds fits: 1500000000 seconds
		 * times 1000 is 1500000000000, far past the int limit of 2147483647.
		 */
		private long date;
		/**
		 * date_text is ready-made text, and drive_date is also text rather than seconds, so
		 * neither needs formatting.
		 */
		private String date_text;
		private long date_time;
		private String defeat_reason;
		private String drive_date;
		/**
		 * is_delayed is an int flag that reads 0 when absent.
		 */
		private int is_delayed;
		private String price;
		private String reason;
		/**
		 * model and models each hold a single Model under different keys; read the one the entry
		 * type uses, since the other is null when its key is absent.
		 */
		private Model model;
		private Model models;
		private Series series;
		private SpecialModelBean special_model;

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getAsk_price_id() {
			return ask_price_id;
		}

		public String getContent() {
			return content;
		}

		public long getDate() {
			return date;
		}

		public String getDate_text() {
			return date_text;
		}

		public long getDate_time() {
			return date_time;
		}

		public String getDefeat_reason() {
			return defeat_reason;
		}

		public String getDrive_date() {
			return drive_date;
		}

		public int getIs_delayed() {
			return is_delayed;
		}

		public String getPrice() {
			return price;
		}

		public String getReason() {
			return reason;
		}

		public Model getModel() {
			return model;
		}

		public Model getModels() {
			return models;
		}

		public Series getSeries() {
			return series;
		}

		public SpecialModelBean getSpecial_model() {
			return special_model;
		}
	}

	public static class SpecialModelBean {
		private String format_price;
		private String format_pay_price;
		private String vin;
		/**
		 * origin is an int code that reads 0 when absent. The two price fields are already
		 * formatted text, so no number formatting happens here.
		 */
		private int origin;

		public String getFormat_price() {
			return format_price;
		}

		public String getFormat_pay_price() {
			return format_pay_price;
		}

		public String getVin() {
			return vin;
		}

		public int getOrigin() {
			return origin;
		}
	}
}
