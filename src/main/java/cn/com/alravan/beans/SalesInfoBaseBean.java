package cn.com.alravan.beans;

/**
 * The personal information page of the sales user.
 */
public class SalesInfoBaseBean extends BaseJsonBean {

	private SalesInfoBean data;

	public SalesInfoBean getData() {
		return data;
	}

	/**
	 * avatar_status is true while a new avatar waits for review; avatar_flag marks a verified
	 * user and is_service a service advisor; cancel_sales_status is true while a request to stop
	 * the account is pending.
	 */
	public class SalesInfoBean {
		private SalesUserBean user;
		private boolean can_change_avatar;
		private boolean avatar_status;
		private boolean avatar_flag;
		private boolean is_service;
		private String avatar_desc;
		private String brands;
		private String dealer;
		private boolean cancel_sales_status;

		public SalesUserBean getUser() {
			return user;
		}

		public boolean isCan_change_avatar() {
			return can_change_avatar;
		}

		public boolean isAvatar_status() {
			return avatar_status;
		}

		public void setAvatar_status(boolean avatar_status) {
			this.avatar_status = avatar_status;
		}

		public boolean isAvatar_flag() {
			return avatar_flag;
		}

		public boolean isIs_service() {
			return is_service;
		}

		public String getAvatar_desc() {
			return avatar_desc;
		}

		public String getBrands() {
			return brands;
		}

		public String getDealer() {
			return dealer;
		}

		public boolean isCancel_sales_status() {
			return cancel_sales_status;
		}
	}

	/**
	 * gender: 0 undisclosed, 1 male, 2 female.
	 */
	public class SalesUserBean {
		private String name;
		private String avatar;
		private int gender;
		private CityBean city;

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public int getGender() {
			return gender;
		}

		public CityBean getCity() {
			return city;
		}
	}

	public class CityBean {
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
