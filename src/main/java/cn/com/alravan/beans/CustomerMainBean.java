/*
 * Summarises a customer list: three counts, the list of CustomerDataBean entries and a switch
 * status, each read through its own getter.
 */
package cn.com.alravan.beans;

import java.util.List;

public class CustomerMainBean {

    /**
     * The three counts are separate fields, so nothing here keeps them in step with the size of
     * buyers.
     */
    private int action_count;
    private int unread_count;
    private int all_count;
    private List<CustomerDataBean> buyers;
    /**
     * switch_status has a getter but no setter, so callers outside this class can only read it.
     */
    private int switch_status;

    public int getAction_count() {
        return action_count;
    }

    public void setAction_count(int action_count) {
        this.action_count = action_count;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getAll_count() {
        return all_count;
    }

    public void setAll_count(int all_count) {
        this.all_count = all_count;
    }

    public List<CustomerDataBean> getBuyers() {
        return buyers;
    }

    public void setBuyers(List<CustomerDataBean> buyers) {
        this.buyers = buyers;
    }

    public int getSwitch_status() {
        return switch_status;
    }

}
