/*
 * Wraps one MyAccountBean as the data of a BaseJsonBean subclass, readable through getData only.
 */
package cn.com.alravan.beans;

public class MyAccountBaseBean extends BaseJsonBean {
	
	private MyAccountBean data;

	public MyAccountBean getData() {
		return data;
	}

}
