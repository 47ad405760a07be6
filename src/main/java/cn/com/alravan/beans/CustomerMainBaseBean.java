/*
 * Wraps one CustomerMainBean as the data of a BaseJsonBean subclass, with a getter but no setter.
 */
package cn.com.alravan.beans;

public class CustomerMainBaseBean extends BaseJsonBean {
	private CustomerMainBean data;

	public CustomerMainBean getData() {
		return data;
	}
}
