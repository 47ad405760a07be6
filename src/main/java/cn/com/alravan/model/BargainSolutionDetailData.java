/*
 * Describes one bargain solution's current state: a status code, whether and from which side a
 * reply may be added, the button text, the latest seller, buyer and newest solutions, the original
 * demand, series and model, verification state, appraisal and the original bargain. Status and
 * reply side are strings compared against the constants declared here, and verification is an int
 * compared against the two VERIFY_STATUS values. Gson fills every field from its annotated key,
 * and the accessors do no conversion.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class BargainSolutionDetailData implements BaseBean.BaseData{

    public static final String TAG = BargainSolutionDetailData.class.getSimpleName();

    /**
     * Status values are strings, so compare with equals (e.g. STATUS_TRADED.equals(getStatus())),
     * not ==; a status outside "1" to "8" matches none of them.
     */
    public static final String STATUS_RECEIVED = "1"; //已被查看
    public static final String STATUS_REPLIED = "2"; //已被回复
    public static final String STATUS_ACCEPTED = "3"; //已接受
    public static final String STATUS_ACCEPTED_OTHERS = "4"; //已接受其他方案
    public static final String STATUS_INVALID = "5"; //方案已失效
    public static final String STATUS_TRADED_OTHERS = "6"; //已在其他平台成交
    public static final String STATUS_CANCELED = "7"; //已取消
    public static final String STATUS_TRADED = "8"; //已成交

    /**
     * The values, not the constant names, are what getReponseType() is compared against.
     */
    public static final String REPONSE_TYPE_BUYER = "Buyer"; //买方回复
    public static final String REPONSE_TYPE_SALES = "Sales"; //卖方回复

    /**
     * Because a missing key leaves the int at 0, an absent verify status reads the same as
     * VERIFY_STATUS_NOT_CERTIFIED.
     */
    public static final int VERIFY_STATUS_NOT_CERTIFIED = 0; //未实名
    public static final int VERIFY_STATUS_CERTIFIED = 1; //已实名

    @SerializedName("status")
    private String status; //砍价状态
    @SerializedName("add_response")
    private boolean isResponse; //是否可以回复true:可以回复false:不能回复
    /**
     * The key is spelled "reponse_type", so the annotation must keep that exact spelling for the
     * value to be read.
     */
    @SerializedName("reponse_type")
    private String reponseType; //Buyer:买方回复Sales:卖方回复
    @SerializedName("btn_text")
    private String buttonText; //按钮文案
    /**
     * Three separate BargainSolutionBean slots; nothing here ties newSolutionBean to the seller or
     * buyer one, and any of them is null if its key is absent.
     */
    @SerializedName("sales")
    private BargainSolutionBean sellerSolutionBean; //卖家最新的看车需求
    @SerializedName("buyer")
    private BargainSolutionBean buyerSolutionBean; //买家最新的看车需求
    @SerializedName("is_new")
    private boolean isNew; //true:最新回复字体标注，false不需要
    @SerializedName("new_solution")
    private BargainSolutionBean newSolutionBean; //最新看车方案
    @SerializedName("bargain_demand")
    private BargainDemandBean demandBean; //原来的看车需求
    @SerializedName("series")
    private SeriesBean seriesBean;
    @SerializedName("model")
    private ModelBean modelBean;
    @SerializedName("verify_status")
    private int verifyStatus; //实名认证
    /**
     * Field name and key differ: "all_price" fills appraisal.
     */
    @SerializedName("all_price")
    private String appraisal; //原价估值
    /**
     * Null when the "bargain" key is absent.
     */
    @SerializedName("bargain")
    private BargainBean bargainBean; //原砍价车源

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isResponse() {
        return isResponse;
    }

    public void setResponse(boolean response) {
        isResponse = response;
    }

    public String getReponseType() {
        return reponseType;
    }

    public void setReponseType(String reponseType) {
        this.reponseType = reponseType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public BargainSolutionBean getSellerSolutionBean() {
        return sellerSolutionBean;
    }

    public void setSellerSolutionBean(BargainSolutionBean sellerSolutionBean) {
        this.sellerSolutionBean = sellerSolutionBean;
    }

    public BargainSolutionBean getBuyerSolutionBean() {
        return buyerSolutionBean;
    }

    public void setBuyerSolutionBean(BargainSolutionBean buyerSolutionBean) {
        this.buyerSolutionBean = buyerSolutionBean;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public BargainSolutionBean getNewSolutionBean() {
        return newSolutionBean;
    }

    public void setNewSolutionBean(BargainSolutionBean newSolutionBean) {
        this.newSolutionBean = newSolutionBean;
    }

    public BargainDemandBean getDemandBean() {
        return demandBean;
    }

    public void setDemandBean(BargainDemandBean demandBean) {
        this.demandBean = demandBean;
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

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(String appraisal) {
        this.appraisal = appraisal;
    }

    public BargainBean getBargainBean() {
        return bargainBean;
    }

    public void setBargainBean(BargainBean bargainBean) {
        this.bargainBean = bargainBean;
    }
}
