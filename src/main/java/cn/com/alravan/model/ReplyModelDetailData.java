/*
 * Gson model for the detail of one model reply. It holds the model and series objects, a list of
 * date strings, a price, five service flags, a validity flag, expiry information, free text and a
 * limit date. @SerializedName sets each field's JSON key, and several keys differ from the field
 * names, so the annotation decides what is read, not the getter name.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc 车型详情类
 */
public class ReplyModelDetailData implements BaseBean.BaseData {

    @SerializedName("model")
    private ModelBean modelBean;
    @SerializedName("series")
    private SeriesBean seriesBean;
    /**
     * "dates" is an array of strings. The single string under "date" is a separate value, held in
     * limitDate.
     */
    @SerializedName("dates")
    private List<String> dateList;
    @SerializedName("price")
    private String price;
    /**
     * These five flags are JSON booleans here, while ReplyModelSubmitParam sends the same flags as
     * ints.
     */
    @SerializedName("isCar")
    private boolean isCar;
    @SerializedName("isLoan")
    private boolean isLoan;
    @SerializedName("isInsurance")
    private boolean isInsurance;
    @SerializedName("isDeco")
    private boolean isDeco;
    @SerializedName("isReplace")
    private boolean isReplace;
    /**
     * JSON "status" fills isValid, which is read through isValid() and written through setValid.
     */
    @SerializedName("status")
    private boolean isValid;
    /**
     * "expired_at" and "text" fill expiryDate and expiryText. Both are kept as strings, with no
     * date parsing.
     */
    @SerializedName("expired_at")
    private String expiryDate;
    @SerializedName("text")
    private String expiryText;
    @SerializedName("content")
    private String content;
    @SerializedName("date")
    private String limitDate;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isCar() {
        return isCar;
    }

    /**
     * Setter names drop the "is" prefix of their fields: setCar writes isCar, and likewise for the
     * other flags.
     */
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

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getExpiryText() {
        return expiryText;
    }

    public void setExpiryText(String expiryText) {
        this.expiryText = expiryText;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ModelBean getModelBean() {
        return modelBean;
    }

    public void setModelBean(ModelBean modelBean) {
        this.modelBean = modelBean;
    }

    public SeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(SeriesBean seriesBean) {
        this.seriesBean = seriesBean;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public String getLimitDate() {
        return limitDate;
    }

    public void setLimitDate(String limitDate) {
        this.limitDate = limitDate;
    }
}
