/*
 * Pairs an exchanged GoodsDataBean with its exchange time and a status that is display text, not a
 * code. Multiply time by 1000 for a millisecond clock.
 */
package cn.com.alravan.beans;

/**
 * 一条积分兑换记录：兑换的商品、兑换时间（秒）和状态文字
 */
public class IntegralOrdersDataBean {

    private GoodsDataBean integral_good;
    private long time;
    private String status;

    public GoodsDataBean getIntegral_good() {
        return integral_good;
    }

    public long getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
