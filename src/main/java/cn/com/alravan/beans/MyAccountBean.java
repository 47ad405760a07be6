package cn.com.alravan.beans;

/**
 * The account data of MyAccountBaseBean; money is the balance in yuan as text.
 */
public class MyAccountBean {

	private String money;

	public String getMoney() {
		return money;
	}
}
