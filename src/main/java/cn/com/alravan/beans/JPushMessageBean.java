/*
 * Carries a push message's payload: an openid, a set of integer counters for separate kinds of
 * items, a dis_free flag and a content type code. Every field has a getter and setter that store
 * and return the value unchanged. No method reads more than one field, so the counters are
 * independent and nothing here totals or checks them.
 */
package cn.com.alravan.beans;

public class JPushMessageBean {
    /**
     * openid stays null until setOpenid is called; no other member sets or derives it.
     */
    private String openid;
    /**
     * Each counter is a plain int, so an unset counter reads as 0, and a negative or very large
     * value is kept exactly as given.
     */
    private int ask_cnt;
    private int bargain_cnt;
    private int bargain_order_cnt;
    private int reply_read_cnt;
    private int contact_cnt;
    private int complaint_cnt;
    private int notify_cnt;
    private int cash_cnt;
    private int special_order_cnt;
    private int reply_demand_cnt;
    private int active_cnt;
    private int gift_cnt;
    private int school_cnt;
    private int miss_unread_cnt;
    /**
     * dis_free is a primitive boolean, so it reads false until set; its accessor pair comes first
     * in the class, ahead of openid's.
     */
    private boolean dis_free;
    /**
     * content_type is a numeric code stored as given; this class defines no named values for it
     * and does no range check.
     */
    private int content_type;

    public boolean isDis_free() {
        return dis_free;
    }

    public void setDis_free(boolean dis_free) {
        this.dis_free = dis_free;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getAsk_cnt() {
        return ask_cnt;
    }

    public void setAsk_cnt(int ask_cnt) {
        this.ask_cnt = ask_cnt;
    }

    public int getBargain_cnt() {
        return bargain_cnt;
    }

    public void setBargain_cnt(int bargain_cnt) {
        this.bargain_cnt = bargain_cnt;
    }

    public int getBargain_order_cnt() {
        return bargain_order_cnt;
    }

    public void setBargain_order_cnt(int bargain_order_cnt) {
        this.bargain_order_cnt = bargain_order_cnt;
    }

    public int getContact_cnt() {
        return contact_cnt;
    }

    public void setContact_cnt(int contact_cnt) {
        this.contact_cnt = contact_cnt;
    }

    public int getComplaint_cnt() {
        return complaint_cnt;
    }

    public void setComplaint_cnt(int complaint_cnt) {
        this.complaint_cnt = complaint_cnt;
    }

    public int getNotify_cnt() {
        return notify_cnt;
    }

    public void setNotify_cnt(int notify_cnt) {
        this.notify_cnt = notify_cnt;
    }

    public int getCash_cnt() {
        return cash_cnt;
    }

    public void setCash_cnt(int cash_cnt) {
        this.cash_cnt = cash_cnt;
    }

    public int getSpecial_order_cnt() {
        return special_order_cnt;
    }

    public void setSpecial_order_cnt(int special_order_cnt) {
        this.special_order_cnt = special_order_cnt;
    }

    public int getReply_demand_cnt() {
        return reply_demand_cnt;
    }

    public void setReply_demand_cnt(int reply_demand_cnt) {
        this.reply_demand_cnt = reply_demand_cnt;
    }

    public int getActive_cnt() {
        return active_cnt;
    }

    public void setActive_cnt(int active_cnt) {
        this.active_cnt = active_cnt;
    }

    public int getGift_cnt() {
        return gift_cnt;
    }

    public void setGift_cnt(int gift_cnt) {
        this.gift_cnt = gift_cnt;
    }

    public int getSchool_cnt() {
        return school_cnt;
    }

    public void setSchool_cnt(int school_cnt) {
        this.school_cnt = school_cnt;
    }

    public int getMiss_unread_cnt() {
        return miss_unread_cnt;
    }

    public void setMiss_unread_cnt(int miss_unread_cnt) {
        this.miss_unread_cnt = miss_unread_cnt;
    }

    /**
     * The accessors for reply_read_cnt come after all the others, although the field is declared
     * fourth; the order has no effect on behaviour.
     */
    public int getReply_read_cnt() {
        return reply_read_cnt;
    }

    public void setReply_read_cnt(int reply_read_cnt) {
        this.reply_read_cnt = reply_read_cnt;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }
}
