/*
 * Gson-mapped model of a clue list response: a switch status, a remaining-time value, the list of
 * clues, the search settings and a reminder block, plus flags and text for a top bar and a foot
 * bar. Each clue nests a user, a series and a model, and the search settings nest brands that in
 * turn nest series. Gson fills every field by reflection from the JSON keys in the annotations,
 * and fields without an annotation use their own field name as the key. The only logic joins the
 * checked brand ids for the search and gives each series its brand id when a brand's series are
 * read.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClueListData implements BaseBean.BaseData {

    /**
     * STATUS_DISPLAY and STATUS_UNDISPLAY hold the same 1 and 0 as STATUS_OPEN and STATUS_CLOSE,
     * so an int of 1 or 0 alone does not tell which pair it was meant against.
     */
    public static final int STATUS_DISPLAY = 1;
    public static final int STATUS_UNDISPLAY = 0;

    public static final int STATUS_OPEN = 1;
    public static final int STATUS_CLOSE = 0;

    public static final int TYPE_REPLY = 1;
    //添加备注
    public static final int TYPE_REMARK = 2;



    /**
     * Read from "switch_status" as a plain int; a missing key leaves it 0.
     */
    @SerializedName("switch_status")
    private int openStatus;

    /**
     * Read from "surplus_time" as a long; its unit is not fixed by this class, and a missing key
     * leaves 0.
     */
    @SerializedName("surplus_time")
    private long surplusTime;
    /**
     * Null when the response has no "clues" key, so code that iterates it needs a null check
     * first.
     */
    @SerializedName("clues")
    private List<ClueBean> clueList;
    @SerializedName("search")
    private ClueSearchBean clueSearchBean;
    /**
     * The "params" object carries the unreplied count and a buyer user block; see ClueRemindBean.
     */
    @SerializedName("params")
    private ClueRemindBean clueRemindBean;


    /**
     * The top and foot bar show flags are ints rather than booleans, so the JSON sends numbers,
     * and a missing key reads as 0.
     */
    @SerializedName("topbar_show")
    private int showHeader;

    @SerializedName("topbar_desc")
    private String headerDesc;

    @SerializedName("topbar_type")
    private int headerType;

    @SerializedName("footbar_show")
    private int showFooter;

    /**
     * Foot bar text arrives as a JSON array of strings, unlike the top bar description, which is a
     * single string.
     */
    @SerializedName("footbar_desc")
    private List<String> footerDescList;


    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public long getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(long surplusTime) {
        this.surplusTime = surplusTime;
    }

    public List<ClueBean> getClueList() {
        return clueList;
    }

    public void setClueList(List<ClueBean> clueList) {
        this.clueList = clueList;
    }

    public int getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(int showHeader) {
        this.showHeader = showHeader;
    }

    public String getHeaderDesc() {
        return headerDesc;
    }

    public void setHeaderDesc(String headerDesc) {
        this.headerDesc = headerDesc;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public int getShowFooter() {
        return showFooter;
    }

    public void setShowFooter(int showFooter) {
        this.showFooter = showFooter;
    }

    public List<String> getFooterDescList() {
        return footerDescList;
    }

    public void setFooterDescList(List<String> footerDescList) {
        this.footerDescList = footerDescList;
    }

    public ClueRemindBean getClueRemindBean() {
        return clueRemindBean;
    }

    public void setClueRemindBean(ClueRemindBean clueRemindBean) {
        this.clueRemindBean = clueRemindBean;
    }

    public ClueSearchBean getClueSearchBean() {
        return clueSearchBean;
    }

    public void setClueSearchBean(ClueSearchBean clueSearchBean) {
        this.clueSearchBean = clueSearchBean;
    }

    /**
     * One clue row: its id, a score, a user block, the series and model, a status code with its
     * text, and a bonus string. It is a non-static inner class, so each instance belongs to an
     * enclosing ClueListData.
     */
    public class ClueBean {

        /**
         * Status codes span -1 to 3 for the int read from "status"; statusDesc carries the text
         * sent alongside it.
         */
        public final static int STATUS_DISABLE = -1;
        public final static int STATUS_IMPERFECT_REMARK = 0;
        public final static int STATUS_UNDEFINED_REPLY = 1;
        public final static int STATUS_NORMAL = 2;
        public final static int STATUS_EXISTING_USER = 3;

        @SerializedName("id")
        private int id;

        /**
         * The score is kept as the string that was sent, so any numeric comparison needs parsing
         * first.
         */
        @SerializedName("score")
        private String score;

        @SerializedName("user")
        private UserExtBean userExtBean;

        @SerializedName("series")
        private SeriesBean seriesBean;

        @SerializedName("model")
        private ModelBean modelBean;

        @SerializedName("status")
        private int status;

        @SerializedName("status_desc")
        private String statusDesc;

        /**
         * With no annotation, Gson maps this from a key named "bonus"; it has a getter but no
         * setter.
         */
        private String bonus;


        public String getBonus() {
            return bonus;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public UserExtBean getUserExtBean() {
            return userExtBean;
        }

        public void setUserExtBean(UserExtBean userExtBean) {
            this.userExtBean = userExtBean;
        }

        public SeriesBean getSeriesBean() {
            return seriesBean;
        }

        public void setSeriesBean(SeriesBean seriesBean) {
            this.seriesBean = seriesBean;
        }

        public ModelBean getModelBean() {
            return modelBean;
        }

        public void setModelBean(ModelBean modelBean) {
            this.modelBean = modelBean;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }
    }

    /**
     * User block used both for a clue's user and for the buyer in ClueRemindBean; the phone comes
     * raw from "phone" and preformatted from "format_phone".
     */
    public class UserExtBean {


        @SerializedName("id")
        private String id;
        @SerializedName("phone")
        private String phone;
        @SerializedName("format_phone")
        private String phoneFormat;
        @SerializedName("city")
        private String city;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhoneFormat() {
            return phoneFormat;
        }

        public void setPhoneFormat(String phoneFormat) {
            this.phoneFormat = phoneFormat;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Series entry used under clues and under brands. brandId has no annotation;
     * BrandBean.getSeries writes it from the enclosing brand each time the series are read.
     */
    public class SeriesBean {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /**
         * Checked flag from "checked"; a missing key reads false.
         */
        @SerializedName("checked")
        private boolean isChecked;

        private String brandId;

        public String getId() {
            return id;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getName() {
            return name;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public String getBrandId(){
            return brandId;
        }
    }

    /**
     * Reminder block read from "params": an unreplied count and a buyer user block.
     */
    public class ClueRemindBean {
        @SerializedName("unreply_cnt")
        private int unreplyCount;

        @SerializedName("buyer")
        private UserExtBean customerExtBean;

        public int getUnreplyCount() {
            return unreplyCount;
        }

        public void setUnreplyCount(int unreplyCount) {
            this.unreplyCount = unreplyCount;
        }

        public UserExtBean getCustomerExtBean() {
            return customerExtBean;
        }

        public void setCustomerExtBean(UserExtBean customerExtBean) {
            this.customerExtBean = customerExtBean;
        }
    }

    /**
     * Search settings read from "search": sort type and direction, a price range, and the brand
     * list with checked flags.
     */
    public class ClueSearchBean{

        /**
         * Codes for orderType, followed by the direction strings for orderMode, which is read from
         * "order_by".
         */
        public static final int ORDER_TYPE_TIME = 1;
        public static final int ORDER_TYPE_PRICE = 2;
        public static final int ORDER_TYPE_FILTER = 3;

        public static final String ORDER_MODE_ASC = "asc";
        public static final String ORDER_MODE_DESC = "desc";

        @SerializedName("order_type")
        private int orderType;
        @SerializedName("order_by")
        private String orderMode;
        /**
         * Prices are floats; missing keys read 0, so a max of 0 cannot be told apart from an unset
         * one.
         */
        @SerializedName("min_price")
        private float minPrice;
        @SerializedName("max_price")
        private float maxPrice;

        @SerializedName("brands")
        private List<BrandBean> brandList;

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public String getOrderMode() {
            return orderMode;
        }

        public void setOrderMode(String orderMode) {
            this.orderMode = orderMode;
        }

        public float getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(float minPrice) {
            this.minPrice = minPrice;
        }

        public float getMaxPrice() {
            return maxPrice;
        }

        public void setMaxPrice(float maxPrice) {
            this.maxPrice = maxPrice;
        }

        public List<BrandBean> getBrandList() {
            return brandList;
        }

        public void setBrandList(List<BrandBean> brandList) {
            this.brandList = brandList;
        }

        // comma-separated ids of the checked brands, null when there is no brand list
        public String getBrandIdCheckedSet(){
                // Starts as null so that a missing brand list returns null, which differs from the
                // empty string returned when the list exists but nothing is checked.
                String brandIdCheckedSet = null;
                if(brandList == null){
                    brandIdCheckedSet = null;
                }else {
                    // The empty string marks that nothing has been added yet: the first checked id
                    // replaces it, and later ones are appended after a comma. Example: brands "3"
                    // checked, "5" unchecked and "8" checked give "3", then "3,8".
                    brandIdCheckedSet = "";
                    // Keeps list order and does not deduplicate, so a brand listed twice and
                    // checked both times shows its id twice.
                    for(int i = 0 ; i < brandList.size() ; i ++){
                        BrandBean brandBean = brandList.get(i);
                        if(brandBean.isChecked()){
                            if("".equals(brandIdCheckedSet)){
                                brandIdCheckedSet = brandBean.getId();
                            }else{
                                brandIdCheckedSet += "," + brandBean.getId();
                            }
                        }
                    }
                }
                return brandIdCheckedSet;
        }
    }


    /**
     * Brand in the search settings with a checked flag and its series; the series list maps from
     * the key "series" because that field has no annotation.
     */
    public class BrandBean {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("checked")
        private boolean isChecked;

        private List<SeriesBean> series;

        public String getId() {
            return id;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public String getName() {
            return name;
        }

        /**
         * Stamps this brand's id onto every series and then returns the same list, not a copy, so
         * reading the series changes them. A null list comes back as null and an empty one
         * unchanged. Example: brand "12" with two series leaves both with getBrandId() returning
         * "12".
         */
        public List<SeriesBean> getSeries(){
            if(series != null && !series.isEmpty()){
                for(SeriesBean seriesBean : series){
                    seriesBean.setBrandId(this.id);
                }
            }
            return this.series;
        }
    }


}
