/*
 * A response envelope whose data part is a BidOrderDetailBean, with its status fields inherited
 * from BaseJsonBean.
 */
package cn.com.alravan.beans;

public class BidOrderDetailBaseBean extends BaseJsonBean {
	private BidOrderDetailBean data;

	public BidOrderDetailBean getData() {
		return data;
	}
}
