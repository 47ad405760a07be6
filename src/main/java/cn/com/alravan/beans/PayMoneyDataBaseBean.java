/*
 * Wraps one PayMoneyDataBean as the data of a BaseJsonBean subclass, readable through getData.
 */
package cn.com.alravan.beans;

public class PayMoneyDataBaseBean extends BaseJsonBean {
    private PayMoneyDataBean data;

    public PayMoneyDataBean getData() {
        return data;
    }
}
