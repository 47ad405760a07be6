/*
 * Holds one car-viewing demand as the server sends it: Gson fills each field from the JSON key
 * named in its @SerializedName, and the getters and setters only read and write those fields with
 * no checks or conversion. Prices and the deadline stay strings while the fees and the subsidy are
 * ints, so a missing fee reads as 0 and a missing string reads as null. The same type is nested in
 * the solution, detail and transacted payloads, and it carries its car model as a nested
 * ModelBean.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 看车需求
 */
public class BargainDemandBean {

    /**
     * When the key is absent Gson leaves the int at 0, so an id of 0 cannot be told apart from a
     * missing one.
     */
    @SerializedName("id")
    private int id; //报价id
    /**
     * The field name differs from its JSON key "price"; only the annotation decides the binding,
     * so renaming the field is harmless but changing the key string is not.
     */
    @SerializedName("price")
    private String offerPrice; //报价
    @SerializedName("diffPrice")
    private String diffPrice; //差额价格
    @SerializedName("license_city_name")
    private String licenseCity; //上牌城市
    /**
     * Filled from "city_name", while the license city comes from "license_city_name"; the two are
     * separate keys even though both hold a city name.
     */
    @SerializedName("city_name")
    private String purchasedCity; //购车城市
    @SerializedName("outer_color_name")
    private String outerColorName; //颜色名
    /**
     * The id and its display name arrive under two separate keys, so nothing here keeps outerColor
     * and outerColorName in step; setting one leaves the other unchanged.
     */
    @SerializedName("outer_color")
    private String outerColor; //颜色ID
    @SerializedName("inner_color_name")
    private String innerColorName; //内饰色名
    @SerializedName("inner_color")
    private String innerColor; //内饰颜色ID
    /**
     * The accessors drop the "is" prefix (isReplace()/setReplace()), but Gson binds by field and
     * key, so the accessor names do not affect parsing.
     */
    @SerializedName("isReplace")
    private boolean isReplace; //是否置换
    @SerializedName("isLoan")
    private boolean isLoan; //是否贷款
    @SerializedName("isInsurance")
    private boolean isInsurance; //是否购买商业险
    @SerializedName("remark")
    private String remark; //备注
    /**
     * Kept as a string although the deadline choices in BargainSolutionData arrive as integers; a
     * caller needing arithmetic must parse it and handle null when the key is missing.
     */
    @SerializedName("deadline_days")
    private String deadlineDays; //截止日期
    @SerializedName("replace_subsidy")
    private int replaceSubsidy;  //置换补贴
    /**
     * The field is named isLicense but is filled from the key "isRegister".
     */
    @SerializedName("isRegister")
    private boolean isLicense;  //是否代办上牌
    /**
     * Fees are ints, so Gson accepts whole numbers or numeric strings here; a fractional value or
     * non-numeric text makes the whole parse fail, not just this field.
     */
    @SerializedName("license_fees")
    private int licenseFees;  //上牌费
    @SerializedName("isAdditional")
    private boolean isAdditional;  //是否增值服务
    @SerializedName("examination_fees")
    private int examinationFees;  //验车费
    @SerializedName("garage_fees")
    private int garageFees;  //存车费
    @SerializedName("additional_products")
    private String additionalProducts;  //增值产品
    @SerializedName("additional_products_fees")
    private int additionalFees;  //增值费用
    @SerializedName("free_products")
    private String freeProducts;  //赠品
    /**
     * Null when the key is missing, so callers must check it before reading model details.
     */
    @SerializedName("model")
    private ModelBean modelBean;  //车型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getDiffPrice() {
        return diffPrice;
    }

    public void setDiffPrice(String diffPrice) {
        this.diffPrice = diffPrice;
    }

    public String getLicenseCity() {
        return licenseCity;
    }

    public void setLicenseCity(String licenseCity) {
        this.licenseCity = licenseCity;
    }

    public String getPurchasedCity() {
        return purchasedCity;
    }

    public void setPurchasedCity(String purchasedCity) {
        this.purchasedCity = purchasedCity;
    }

    public String getOuterColorName() {
        return outerColorName;
    }

    public void setOuterColorName(String outerColorName) {
        this.outerColorName = outerColorName;
    }

    public String getOuterColor() {
        return outerColor;
    }

    public void setOuterColor(String outerColor) {
        this.outerColor = outerColor;
    }

    public String getInnerColorName() {
        return innerColorName;
    }

    public void setInnerColorName(String innerColorName) {
        this.innerColorName = innerColorName;
    }

    public String getInnerColor() {
        return innerColor;
    }

    public void setInnerColor(String innerColor) {
        this.innerColor = innerColor;
    }

    public boolean isReplace() {
        return isReplace;
    }

    public void setReplace(boolean replace) {
        isReplace = replace;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeadlineDays() {
        return deadlineDays;
    }

    public void setDeadlineDays(String deadlineDays) {
        this.deadlineDays = deadlineDays;
    }

    public int getReplaceSubsidy() {
        return replaceSubsidy;
    }

    public void setReplaceSubsidy(int replaceSubsidy) {
        this.replaceSubsidy = replaceSubsidy;
    }

    public boolean isLicense() {
        return isLicense;
    }

    public void setLicense(boolean license) {
        isLicense = license;
    }

    public int getLicenseFees() {
        return licenseFees;
    }

    public void setLicenseFees(int licenseFees) {
        this.licenseFees = licenseFees;
    }

    public boolean isAdditional() {
        return isAdditional;
    }

    public void setAdditional(boolean additional) {
        isAdditional = additional;
    }

    public int getExaminationFees() {
        return examinationFees;
    }

    public void setExaminationFees(int examinationFees) {
        this.examinationFees = examinationFees;
    }

    public int getGarageFees() {
        return garageFees;
    }

    public void setGarageFees(int garageFees) {
        this.garageFees = garageFees;
    }

    public String getAdditionalProducts() {
        return additionalProducts;
    }

    public void setAdditionalProducts(String additionalProducts) {
        this.additionalProducts = additionalProducts;
    }

    public int getAdditionalFees() {
        return additionalFees;
    }

    public void setAdditionalFees(int additionalFees) {
        this.additionalFees = additionalFees;
    }

    public String getFreeProducts() {
        return freeProducts;
    }

    public void setFreeProducts(String freeProducts) {
        this.freeProducts = freeProducts;
    }

    public ModelBean getModelBean() {
        return modelBean;
    }

    public void setModelBean(ModelBean modelBean) {
        this.modelBean = modelBean;
    }
}
