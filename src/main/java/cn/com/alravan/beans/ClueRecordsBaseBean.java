/*
 * Carries the clue-taking records. month names the month the records belong to. months lists the
 * months a caller can offer, each with a display format and a timestamp. records lists the clues
 * taken in that month. Every field is text or a list and has only a getter.
 */
package cn.com.alravan.beans;

import java.util.ArrayList;

/**
 * 领取线索记录的返回：当前月份、可选月份列表和该月的领取记录
 */
public class ClueRecordsBaseBean extends BaseJsonBean {

    private ClueRecordsBean data;

    public ClueRecordsBean getData() {
        return data;
    }

    public class ClueRecordsBean {

        private String month;
        private ArrayList<Month> months;
        private ArrayList<Record> records;

        public String getMonth() {
            return month;
        }

        public ArrayList<Month> getMonths() {
            return months;
        }

        public ArrayList<Record> getRecords() {
            return records;
        }
    }

    public class Month {

        private String format;
        /**
         * timestamp is kept as a String, so a caller that needs a number must parse it and handle
         * a null or malformed value.
         */
        private String timestamp;

        public String getFormat() {
            return format;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }

    public class Record {

        private String buyer_id;
        private String full_name;
        private String remark;
        private String city;
        /**
         * Record has no raw phone field; format_phone is the only phone it carries, in the form
         * the response gave.
         */
        private String format_phone;
        private String taken_time;
        /**
         * current_state is free text, not a code, so no mapping from numbers is needed to show it.
         */
        private String current_state;

        public String getBuyer_id() {
            return buyer_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getRemark() {
            return remark;
        }

        public String getCity() {
            return city;
        }

        public String getFormat_phone() {
            return format_phone;
        }

        public String getTaken_time() {
            return taken_time;
        }

        public String getCurrent_state() {
            return current_state;
        }
    }
}
