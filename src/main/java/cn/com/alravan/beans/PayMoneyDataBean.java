package cn.com.alravan.beans;

/**
 * data of PayMoneyDataBaseBean (/bids/payment-page), the same keys as model.BidPaymentData.
 * Nothing reads it; PayDepositMoneyActivity uses model.BidPaymentData.
 */
public class PayMoneyDataBean {
	private String money;
	private String cashes;
	private String buyer_money;

	public String getMoney() {
		return money;
	}

	public String getCashes() {
		return cashes;
	}

	public String getBuyer_money() {
		return buyer_money;
	}
}
