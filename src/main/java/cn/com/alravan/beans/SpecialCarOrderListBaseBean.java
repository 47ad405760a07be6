package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One page of special-price car orders, newest first. The items are Serializable because the
 * list screen caches the first page in a file.
 */
public class SpecialCarOrderListBaseBean extends BaseJsonBean {

	private List<SpecialCarOrderListBean> data;

	public List<SpecialCarOrderListBean> getData() {
		return data;
	}

	/**
	 * The buyer and his order.
	 */
	public static class SpecialCarOrderListBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private UserBean user;
		private SpecialCarOrderBean special_model_orders;

		public UserBean getUser() {
			return user;
		}

		public SpecialCarOrderBean getSpecial_model_orders() {
			return special_model_orders;
		}
	}

	public static class UserBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String nickname;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}
	}

	/**
	 * origin is true for the special-price car itself (with its vin), false for another model the
	 * buyer took; price is in yuan; status 1 shows statusDetial in green, other values in red;
	 * updated_time (unix seconds) is the paging cursor (last_time).
	 */
	public static class SpecialCarOrderBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private ModelBean model;
		private SeriesBean series;
		private boolean origin;
		private String vin;
		private int price;
		private int status;
		private String statusDetial;
		private long updated_time;
		private boolean read;

		public ModelBean getModel() {
			return model;
		}

		public SeriesBean getSeries() {
			return series;
		}

		public boolean isOrigin() {
			return origin;
		}

		public String getVin() {
			return vin;
		}

		public int getPrice() {
			return price;
		}

		public int getStatus() {
			return status;
		}

		public String getStatusDetial() {
			return statusDetial;
		}

		public long getUpdated_time() {
			return updated_time;
		}

		public boolean isRead() {
			return read;
		}

		public void setRead(boolean read) {
			this.read = read;
		}
	}

	public static class ModelBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String full_name;

		public String getId() {
			return id;
		}

		public String getFull_name() {
			return full_name;
		}
	}

	public static class SeriesBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
