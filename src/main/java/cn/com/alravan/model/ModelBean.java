/*
 * Gson-mapped car model entry: ids and names, prices kept as strings, nested series and brand
 * blocks, a reply status code, two tax amounts, and an optional demand block of yes/no wishes with
 * free text. Apart from getters and setters there is no logic, so each value is exactly what the
 * JSON carried, and absent keys leave null, 0 or false.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class ModelBean {


    /**
     * Reply status codes 0 to 3 for the int read from "status"; a missing key reads as 0, the same
     * as STATUS_REPLY_UNSET.
     */
    public static final int STATUS_REPLY_UNSET = 0;
    public static final int STATUS_REPLY_SET = 1;
    public static final int STATUS_REPLY_TIMEOUT = 2;
    public static final int STATUS_REPLY_WILLOUT = 3;


    @SerializedName("id")
    private String id;

    @SerializedName("full_name")
    private String fullName;

    /**
     * price, format_price and model_price are three separate strings; none is derived from another
     * here, so each must come from the JSON.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("format_price")
    private String formatPrice;

    @SerializedName("series")
    private SeriesBean seriesBean;

    @SerializedName("brand")
    private BrandBean brandBean;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private int status;

    @SerializedName("model_price")
    private String modelPrice;

    // 车购税
    @SerializedName("purchaseTax")
    private String purchaseTax;

    //使用税
    @SerializedName("useTax")
    private String useTax;

    /**
     * The demand block may be absent and leave this null, so check it before calling its getters.
     */
    @SerializedName("demand")
    private ReplyDemandBean demandBean;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFormatPrice() {
        return formatPrice;
    }

    public void setFormatPrice(String formatPrice) {
        this.formatPrice = formatPrice;
    }

    public SeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(SeriesBean seriesBean) {
        this.seriesBean = seriesBean;
    }

    public BrandBean getBrandBean() {
        return brandBean;
    }

    public void setBrandBean(BrandBean brandBean) {
        this.brandBean = brandBean;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getModelPrice() {
        return modelPrice;
    }

    public void setModelPrice(String modelPrice) {
        this.modelPrice = modelPrice;
    }

    public String getPurchaseTax() {
        return purchaseTax;
    }

    public void setPurchaseTax(String purchaseTax) {
        this.purchaseTax = purchaseTax;
    }

    public String getUseTax() {
        return useTax;
    }

    public void setUseTax(String useTax) {
        this.useTax = useTax;
    }

    public ReplyDemandBean getDemandBean() {
        return demandBean;
    }

    public void setDemandBean(ReplyDemandBean demandBean) {
        this.demandBean = demandBean;
    }

    /**
     * Wishes attached to a reply: loan, insurance, car, deco and replace flags plus free text, all
     * read from camelCase keys such as "isLoan".
     */
    public class ReplyDemandBean{

        /**
         * The fields and JSON keys keep the "is" prefix while the setters drop it, as in setLoan;
         * a missing key reads false.
         */
        @SerializedName("isLoan")
        private boolean isLoan;

        @SerializedName("isInsurance")
        private boolean isInsurance;

        @SerializedName("isCar")
        private boolean isCar;

        @SerializedName("isDeco")
        private boolean isDeco;

        /**
         * Free text of the demand; it is null when absent, unlike the flags, which default to
         * false.
         */
        @SerializedName("content")
        private String content;

        @SerializedName("isReplace")
        private boolean isReplace;

        public boolean isCar() {
            return isCar;
        }

        public void setCar(boolean car) {
            isCar = car;
        }

        public boolean isLoan() {
            return isLoan;
        }

        public void setLoan(boolean loan) {
            isLoan = loan;
        }

        public boolean isInsurance() {
            return isInsurance;
        }

        public void setInsurance(boolean insurance) {
            isInsurance = insurance;
        }

        public boolean isDeco() {
            return isDeco;
        }

        public void setDeco(boolean deco) {
            isDeco = deco;
        }

        public boolean isReplace() {
            return isReplace;
        }

        public void setReplace(boolean replace) {
            isReplace = replace;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
