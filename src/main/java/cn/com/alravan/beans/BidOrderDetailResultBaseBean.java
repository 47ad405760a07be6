/*
 * A response envelope whose data part is a BidOrderDetailResultBean, with its status fields
 * inherited from BaseJsonBean.
 */
package cn.com.alravan.beans;

public class BidOrderDetailResultBaseBean extends BaseJsonBean {
	private BidOrderDetailResultBean data;

	public BidOrderDetailResultBean getData() {
		return data;
	}
}
