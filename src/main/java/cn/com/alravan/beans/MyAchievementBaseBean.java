/*
 * Wraps achievement statistics as a BaseJsonBean subclass. Its data is a MyAchievementBean
 * carrying month labels, timestamps, count and rate strings, and a ClubBean that splits customer
 * clues into local and national CustomerClueBean parts. Both nested types are inner classes, not
 * static, so each instance belongs to an enclosing MyAchievementBaseBean and cannot be created
 * without one.
 */
package cn.com.alravan.beans;

import java.util.List;

public class MyAchievementBaseBean extends BaseJsonBean {
    /**
     * data can only be read from outside; the outer class declares no setter for it.
     */
    private MyAchievementBean data;

    public MyAchievementBean getData() {
        return data;
    }

    public class MyAchievementBean {
        private String month;
        /**
         * months and timestamp are separate lists; nothing here checks that they have the same
         * length or line up index by index.
         */
        private List<String> months;
        private List<Long> timestamp;
        private String date_scope;
        /**
         * The counts and the rate are held as Strings, so any arithmetic on them needs a parse by
         * the caller, and text that is not a number would not parse.
         */
        private String ask_cnt;
        private String reply_cnt;
        private String reply_rate;
        private String customer_cnt;
        private ClubBean customer_clue;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public List<String> getMonths() {
            return months;
        }

        public void setMonths(List<String> months) {
            this.months = months;
        }

        public List<Long> getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(List<Long> timestamp) {
            this.timestamp = timestamp;
        }

        public String getDate_scope() {
            return date_scope;
        }

        public void setDate_scope(String date_scope) {
            this.date_scope = date_scope;
        }

        public String getAsk_cnt() {
            return ask_cnt;
        }

        public void setAsk_cnt(String ask_cnt) {
            this.ask_cnt = ask_cnt;
        }

        public String getReply_cnt() {
            return reply_cnt;
        }

        public void setReply_cnt(String reply_cnt) {
            this.reply_cnt = reply_cnt;
        }

        public String getReply_rate() {
            return reply_rate;
        }

        public void setReply_rate(String reply_rate) {
            this.reply_rate = reply_rate;
        }

        public String getCustomer_cnt() {
            return customer_cnt;
        }

        public void setCustomer_cnt(String customer_cnt) {
            this.customer_cnt = customer_cnt;
        }

        public ClubBean getCustomer_clue() {
            return customer_clue;
        }

        public void setCustomer_clue(ClubBean customer_clue) {
            this.customer_clue = customer_clue;
        }
    }

    /**
     * Groups two CustomerClueBean values, one local and one national; either reads null if it was
     * never set.
     */
    public class ClubBean {
        private CustomerClueBean local;
        private CustomerClueBean national;

        public CustomerClueBean getLocal() {
            return local;
        }

        public void setLocal(CustomerClueBean local) {
            this.local = local;
        }

        public CustomerClueBean getNational() {
            return national;
        }

        public void setNational(CustomerClueBean national) {
            this.national = national;
        }
    }

}
