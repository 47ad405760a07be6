/*
 * Carries the result of a completed bargain: series and model, the original bargain, the demand
 * from "bargain_demand" alongside the buyer's and seller's demands, the buyer, sharing parameters,
 * a pocket flag and the appraisal. All three demands share the BargainDemandBean type and differ
 * only in the key they are read from. Gson fills the fields, and the accessors only read and write
 * them.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class BargainSolutionTransactedData implements BaseBean.BaseData{

    public static final String TAG = BargainSolutionTransactedData.class.getSimpleName();

    @SerializedName("series")
    private SeriesBean seriesBean;
    @SerializedName("model")
    private ModelBean modelBean;
    @SerializedName("bargain")
    private BargainBean bargainBean; //车源
    @SerializedName("bargain_demand")
    private BargainDemandBean demandBean; //方案
    @SerializedName("buyer_demand")
    private BargainDemandBean buyerDemandBean; //买家方案
    @SerializedName("sales_demand")
    private BargainDemandBean sellerDemandBean; //卖家方案
    @SerializedName("buyer")
    private UserBean buyerBean;
    /**
     * The field keeps the JSON key's own name, so the accessors are
     * getWechat_params()/setWechat_params().
     */
    @SerializedName("wechat_params")
    private ShareParamBean wechat_params;
    /**
     * An int flag rather than a boolean, so callers compare numbers; an absent key reads as 0.
     */
    @SerializedName("is_pocket")
    private int is_pocket;
    /**
     * Same "all_price" key as BargainSolutionDetailData, so both expose it as getAppraisal().
     */
    @SerializedName("all_price")
    private String appraisal; //原价估值

    public int getIs_pocket() {
        return is_pocket;
    }

    public void setIs_pocket(int is_pocket) {
        this.is_pocket = is_pocket;
    }

    public ShareParamBean getWechat_params() {
        return wechat_params;
    }

    public void setWechat_params(ShareParamBean wechat_params) {
        this.wechat_params = wechat_params;
    }

    public UserBean getBuyerBean() {
        return buyerBean;
    }

    public void setBuyerBean(UserBean buyerBean) {
        this.buyerBean = buyerBean;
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

    public BargainBean getBargainBean() {
        return bargainBean;
    }

    public void setBargainBean(BargainBean bargainBean) {
        this.bargainBean = bargainBean;
    }

    public BargainDemandBean getDemandBean() {
        return demandBean;
    }

    public void setDemandBean(BargainDemandBean demandBean) {
        this.demandBean = demandBean;
    }

    public BargainDemandBean getBuyerDemandBean() {
        return buyerDemandBean;
    }

    public void setBuyerDemandBean(BargainDemandBean buyerDemandBean) {
        this.buyerDemandBean = buyerDemandBean;
    }

    public BargainDemandBean getSellerDemandBean() {
        return sellerDemandBean;
    }

    public void setSellerDemandBean(BargainDemandBean sellerDemandBean) {
        this.sellerDemandBean = sellerDemandBean;
    }

    public String getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(String appraisal) {
        this.appraisal = appraisal;
    }
}
