/*
 * Wraps a list of CustomerDetailBrandBean as the data of a BaseJsonBean subclass; getData returns
 * the stored list reference itself.
 */
package cn.com.alravan.beans;

import java.util.List;

public class CustomerDetailBrandBaseBean extends BaseJsonBean {
	private List<CustomerDetailBrandBean> data;

	public List<CustomerDetailBrandBean> getData() {
		return data;
	}
}
