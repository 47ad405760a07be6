/*
 * A response envelope whose data part is a BidListResultBean, with result, error and tip fields
 * inherited from BaseJsonBean.
 */
package cn.com.alravan.beans;

public class BidListResultBaseBean extends BaseJsonBean {
	private BidListResultBean data;

	public BidListResultBean getData() {
		return data;
	}

}
