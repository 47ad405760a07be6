/*
 * Describes the outcome of a pay action: an accept flag, a text, and an order object. The order
 * object carries the order and bargain ids, a paid flag, and one payment bean each for alipay and
 * wxpay. ReverseBidOrder, AlipayBean and WxpayBean are inner classes, not static, so each instance
 * needs an enclosing PayActionDataBean. All accessors store or return fields unchanged.
 */
package cn.com.alravan.beans;

public class PayActionDataBean {
    /**
     * is_accept is a primitive boolean, so it reads false unless set to true.
     */
    private boolean is_accept;
    private String text;
    /**
     * The field is named bargain_order but is exposed through getReverse_bid_order and
     * setReverse_bid_order, so code that looks for a getBargain_order accessor finds none.
     */
    private ReverseBidOrder bargain_order;

    public boolean isIs_accept() {
        return is_accept;
    }

    public void setIs_accept(boolean is_accept) {
        this.is_accept = is_accept;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ReverseBidOrder getReverse_bid_order() {
        return bargain_order;
    }

    public void setReverse_bid_order(ReverseBidOrder bargain_order) {
        this.bargain_order = bargain_order;
    }

    public class ReverseBidOrder {
        private String order_id;
        /**
         * is_pay is a primitive flag and stays false until setIs_pay(true) is called.
         */
        private boolean is_pay;
        private String bargain_id;
        private String bargain_demand_id;

        /**
         * alipay and wxpay are independent fields; nothing here requires exactly one of them to be
         * set, so either or both may be null.
         */
        private AlipayBean alipay;
        private WxpayBean wxpay;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public boolean isIs_pay() {
            return is_pay;
        }

        public void setIs_pay(boolean is_pay) {
            this.is_pay = is_pay;
        }

        public String getBargain_id() {
            return bargain_id;
        }

        public void setBargain_id(String bargain_id) {
            this.bargain_id = bargain_id;
        }

        public String getBargain_demand_id() {
            return bargain_demand_id;
        }

        public void setBargain_demand_id(String bargain_demand_id) {
            this.bargain_demand_id = bargain_demand_id;
        }

        public AlipayBean getAlipay() {
            return alipay;
        }

        public void setAlipay(AlipayBean alipay) {
            this.alipay = alipay;
        }

        public WxpayBean getWxpay() {
            return wxpay;
        }

        public void setWxpay(WxpayBean wxpay) {
            this.wxpay = wxpay;
        }
    }

    /**
     * The setters are grouped before the getters; each pair reads and writes one String field with
     * no checks.
     */
    public class AlipayBean {
        private String sn;
        private String alipay_notify_url;
        private String product_name;
        private String product_detail;

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setAlipay_notify_url(String alipay_notify_url) {
            this.alipay_notify_url = alipay_notify_url;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_detail(String product_detail) {
            this.product_detail = product_detail;
        }

        public String getSn() {
            return this.sn;
        }

        public String getAlipay_notify_url() {
            return this.alipay_notify_url;
        }

        public String getProduct_name() {
            return this.product_name;
        }

        public String getProduct_detail() {
            return this.product_detail;
        }
    }

    /**
     * Holds an sn and a prepay_id for the wxpay channel, each stored as given.
     */
    public class WxpayBean {
        private String sn;
        private String prepay_id;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }
    }

}
