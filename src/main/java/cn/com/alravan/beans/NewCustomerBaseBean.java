/*
 * Unwraps a customer list: getData reaches through the inner NewCustomerDataBean and returns its
 * buyers list. data must be non-null when getData is called, or the dereference throws
 * NullPointerException.
 */
package cn.com.alravan.beans;

import java.util.List;

public class NewCustomerBaseBean extends BaseJsonBean {
    private NewCustomerDataBean data;

    public List<CustomerDataBean> getData() {
        return data.getBuyers();
    }

    public class NewCustomerDataBean {
        private List<CustomerDataBean> buyers;

        public List<CustomerDataBean> getBuyers() {
            return buyers;
        }

        public void setBuyers(List<CustomerDataBean> buyers) {
            this.buyers = buyers;
        }
    }

}
