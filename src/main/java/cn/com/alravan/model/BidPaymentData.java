/*
 * The payment amounts payload: the amount to pay, the balance and the buyer's amount. All three
 * are strings that Gson maps from the "money", "cashes" and "buyer_money" keys.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 获取支付金额
 *
 */
public class BidPaymentData implements BaseBean.BaseData {

	@SerializedName("money")
	private String 		planPay;
	/**
	 * Read from "cashes". A missing key leaves null.
	 */
	@SerializedName("cashes")
	private String 		balance;
	@SerializedName("buyer_money")
	private String 		buyerPay;
	
	public String getPlanPay() {
		return planPay;
	}

	public void setPlanPay(String planPay) {
		this.planPay = planPay;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBuyerPay() {
		return buyerPay;
	}

	public void setBuyerPay(String buyerPay) {
		this.buyerPay = buyerPay;
	}
	
}
