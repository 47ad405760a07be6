/*
 * Gson maps today's inquiry payload here: the asks, the series filter entries with their counts,
 * the auto-reply flags and the extension date. Each FilterSeries pairs its server fields with a
 * checked flag that the filter screen toggles through setChecked.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 今日询价列表，附带车系过滤项和自动报价方案的状态
 */
public class AskTodayListData implements BaseBean.BaseData {

    @SerializedName("asks")
    private List<AskBean> askList;

    @SerializedName("series")
    private List<FilterSeries> filterSeriesList;

    /**
     * Boolean, so a payload without this key parses as false.
     */
    @SerializedName("auto_reply_completed")
    private boolean auto_reply_completed;

    /**
     * True when some auto-reply plans have expired.
     */
    @SerializedName("expired")
    private boolean isExpired;

    /**
     * The date the plans can be extended to, "yyyy-MM-dd".
     */
    @SerializedName("date")
    private String expiryDate;

    /**
     * Returns the parsed list itself, or null when the "asks" key is absent.
     */
    public List<AskBean> getAskList() {
        return askList;
    }

    public List<FilterSeries> getFilterSeriesList() {
        return filterSeriesList;
    }

    public boolean isAuto_reply_completed() {
        return auto_reply_completed;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * 车系过滤项；checked 只在本地使用
     */
    public class FilterSeries {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("count")
        private int count;

        private boolean checked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
