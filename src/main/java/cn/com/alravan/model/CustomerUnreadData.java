/*
 * Holds one page of new customers parsed by Gson. Each CustomerUnreadBean gives the user, the
 * creation time, the action text, the paging timestamp and two display flags. Only the important
 * flag has a setter, so the screen can change it locally.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 新客户列表，按时间倒序，最后一条的时间是下一页的游标
 */
public class CustomerUnreadData implements BaseBean.BaseData {

    /**
     * Null when "buyers" is absent.
     */
    @SerializedName("buyers")
    private List<CustomerUnreadBean> unreadList;

    public List<CustomerUnreadBean> getUnreadList() {
        return unreadList;
    }

    /**
     * Static nested, so Gson can build it without an enclosing CustomerUnreadData.
     */
    public static class CustomerUnreadBean {

        @SerializedName("user")
        private UserBean user;

        @SerializedName("create_time")
        private String createTime;

        @SerializedName("action_desc")
        private String desc;

        /**
         * Sent back as the "time" cursor of the next page.
         */
        @SerializedName("last_update_time")
        private long time;

        @SerializedName("important")
        private boolean flag;

        @SerializedName("show_tipbar")
        private boolean showTipbar;

        public UserBean getUser() {
            return user;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * A long, so a missing key yields 0.
         */
        public long getTime() {
            return time;
        }

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public boolean isShowTipbar() {
            return showTipbar;
        }
    }
}
