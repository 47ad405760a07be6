package cn.com.alravan.model;

/**
 * 竞价订单（BidSolutionListData 与 BidPaymentSubmitData 中的 "bargain_order"）。
 * No code reads its fields, so it declares none; Gson skips the keys of the payload.
 */
public class BidOrderBean {

}
