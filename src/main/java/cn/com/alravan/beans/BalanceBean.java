package cn.com.alravan.beans;

/**
 * The account balance; money is the amount in yuan as text.
 */
public class BalanceBean extends BaseJsonBean {

	private BalanceDataBean data;

	public BalanceDataBean getData() {
		return data;
	}

	public class BalanceDataBean {
		private String money;

		public String getMoney() {
			return money;
		}
	}
}
