/*
 * The order submission payload: the created order, an acceptance flag and a message text. Gson
 * fills it through the field keys.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单提交
 *
 */
public class BidPaymentSubmitData implements BaseBean.BaseData {

	@SerializedName("bargain_order")
	private BidOrderBean 	orderBean;
	/**
	 * Defaults to false when "is_accept" is missing, which looks the same as an explicit false.
	 */
	@SerializedName("is_accept")
	private boolean 		isAccept;
	@SerializedName("text")
	private String 			text;
	
	public boolean isAccept() {
		return isAccept;
	}

	public void setAccept(boolean isAccept) {
		this.isAccept = isAccept;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public BidOrderBean getOrderBean() {
		return orderBean;
	}

	public void setOrderBean(BidOrderBean orderBean) {
		this.orderBean = orderBean;
	}
	
}
