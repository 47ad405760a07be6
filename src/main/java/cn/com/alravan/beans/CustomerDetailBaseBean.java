/*
 * Wraps one CustomerDetailDataBean as the data of a BaseJsonBean subclass, readable only through
 * getData.
 */
package cn.com.alravan.beans;

public class CustomerDetailBaseBean extends BaseJsonBean {
    private CustomerDetailDataBean data;

    public CustomerDetailDataBean getData() {
        return data;
    }
}
