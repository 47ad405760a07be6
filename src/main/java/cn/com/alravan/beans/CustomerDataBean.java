/*
 * Holds one customer entry: its user, two time values, an action status and description, and
 * several display flags. Each field has a getter and setter that store and return the value
 * unchanged, with no validation or conversion. A field that was never set reads as the Java
 * default: null, 0 or false.
 */
package cn.com.alravan.beans;

public class CustomerDataBean {

    private User user;
    /**
     * create_time is kept as text, while last_update_time is a long, and nothing in this class
     * converts between the two forms.
     */
    private String create_time;
    private int action_status;
    private String action_desc;
    /**
     * The boolean flags use is-prefixed getters, such as isUnread; every other field uses a
     * get-prefixed getter.
     */
    private boolean unread;
    private boolean show_tipbar;
    private boolean important;
    private long last_update_time;
    private boolean show_bonus;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getAction_status() {
        return action_status;
    }

    public void setAction_status(int action_status) {
        this.action_status = action_status;
    }

    public String getAction_desc() {
        return action_desc;
    }

    public void setAction_desc(String action_desc) {
        this.action_desc = action_desc;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isShow_tipbar() {
        return show_tipbar;
    }

    public void setShow_tipbar(boolean show_tipbar) {
        this.show_tipbar = show_tipbar;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public boolean isShow_bonus() {
        return show_bonus;
    }

    public void setShow_bonus(boolean show_bonus) {
        this.show_bonus = show_bonus;
    }

}
