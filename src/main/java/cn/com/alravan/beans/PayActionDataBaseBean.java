/*
 * Wraps one PayActionDataBean as the data of a BaseJsonBean subclass, readable through getData.
 */
package cn.com.alravan.beans;

public class PayActionDataBaseBean extends BaseJsonBean {
    private PayActionDataBean data;

    public PayActionDataBean getData() {
        return data;
    }
}
