/*
 * Holds one withdrawal record with its payout account, amount, time, status and, when refused, the
 * reason. Every value is kept as text.
 */
package cn.com.alravan.beans;

/**
 * One withdrawal. reason is given when the withdrawal was refused.
 */
public class WithdrawsDetailBean extends BaseJsonBean {

	private WithdrawsDetailDataBean data;

	public WithdrawsDetailDataBean getData() {
		return data;
	}

	public class WithdrawsDetailDataBean {
		private String id;
		private String type;
		private String account;
		private String account_name;
		/**
		 * money is text, so callers must parse it before any arithmetic; status and desc are the
		 * same fields as in the rows of WithdrawsBean.
		 */
		private String money;
		private String datetime;
		private String status;
		private String desc;
		private String reason;

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getAccount() {
			return account;
		}

		public String getAccount_name() {
			return account_name;
		}

		public String getMoney() {
			return money;
		}

		public String getDatetime() {
			return datetime;
		}

		public String getStatus() {
			return status;
		}

		public String getDesc() {
			return desc;
		}

		public String getReason() {
			return reason;
		}
	}
}
