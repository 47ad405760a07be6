/*
 * Wraps a list of IntegralOrdersDataBean as the data of a BaseJsonBean subclass, exposed through
 * getData only.
 */
package cn.com.alravan.beans;

import java.util.List;

public class IntegralOrdersBaseBean extends BaseJsonBean {
	private List<IntegralOrdersDataBean> data;

	public List<IntegralOrdersDataBean> getData() {
		return data;
	}
}
