/*
 * Carries the login answer: a token plus two static nested types, User for the signed-in sales
 * user and Admin for the advisor. User has setters for its avatar, both need flags, sms_power and
 * dis_free, and LoginDataBean can replace its Admin, so these values can change after the response
 * is read.
 */
package cn.com.alravan.beans;

/**
 * 登录接口的返回：token、销售顾问和其专属营销顾问
 */
public class LoginBean extends BaseJsonBean {

	private LoginDataBean data;

	public LoginDataBean getData() {
		return data;
	}

	public static class LoginDataBean {
		private String token;
		private User user;
		private Admin admin;

		public String getToken() {
			return token;
		}

		public User getUser() {
			return user;
		}

		public Admin getAdmin() {
			return admin;
		}

		/**
		 * Replaces the whole advisor object, since Admin itself has no setters.
		 */
		public void setAdmin(Admin admin) {
			this.admin = admin;
		}
	}

	/**
	 * LoginBean.User is a different type from the package's User used by other beans, so qualify
	 * the one you mean.
	 */
	public static class User {
		private String id;
		private String phone;
		private String avatar;
		/**
		 * Both need flags default to false when their keys are missing.
		 */
		private boolean need_change_password;
		private boolean need_set_series;
		/**
		 * sms_power and dis_free are text, not booleans, and nothing here interprets them.
		 */
		private String sms_power;
		private String dis_free;

		public String getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public boolean isNeed_change_password() {
			return need_change_password;
		}

		public void setNeed_change_password(boolean need_change_password) {
			this.need_change_password = need_change_password;
		}

		public boolean isNeed_set_series() {
			return need_set_series;
		}

		public void setNeed_set_series(boolean need_set_series) {
			this.need_set_series = need_set_series;
		}

		public String getSms_power() {
			return sms_power;
		}

		public void setSms_power(String sms_power) {
			this.sms_power = sms_power;
		}

		public String getDis_free() {
			return dis_free;
		}

		public void setDis_free(String dis_free) {
			this.dis_free = dis_free;
		}
	}

	/**
	 * Admin is also the type of SalesAcountBaseBean's admin field, so a change here changes both
	 * responses' shape.
	 */
	public static class Admin {
		private String name;
		private String phone;
		private String avatar;

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
