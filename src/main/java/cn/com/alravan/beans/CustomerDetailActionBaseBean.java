/*
 * Wraps a single CustomerDetailDataBean.BuyerFeedData as the data of a BaseJsonBean subclass; data
 * has only a getter.
 */
package cn.com.alravan.beans;

public class CustomerDetailActionBaseBean extends BaseJsonBean {
	private CustomerDetailDataBean.BuyerFeedData data;

	public CustomerDetailDataBean.BuyerFeedData getData() {
		return data;
	}
}
