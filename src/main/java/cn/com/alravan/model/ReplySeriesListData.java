/*
 * Gson model for a list of brands with their series, plus an expiry date string and an expired
 * flag from the JSON keys "date" and "expired". Each element of "list" is read into a
 * BrandSeriesBean holding one brand and its series.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc 系列车型列表bean
 */
public class ReplySeriesListData implements BaseBean.BaseData {
    @SerializedName("date")
    private String expiryDate;
    /**
     * "expired" arrives as a boolean. expiryDate is kept as received, so no date comparison
     * happens here.
     */
    @SerializedName("expired")
    private boolean isExpired;
    @SerializedName("list")
    private List<BrandSeriesBean> brandSeriesList;

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public List<BrandSeriesBean> getBrandSeriesList() {
        return brandSeriesList;
    }

    public void setBrandSeriesList(List<BrandSeriesBean> brandSeriesList) {
        this.brandSeriesList = brandSeriesList;
    }

    /**
     * 品牌车系内部类
     */
    public class BrandSeriesBean {
        /**
         * Same key mapping as ReplySeriesListBean: "brand" fills brandBean and "series" fills
         * seriesList.
         */
        @SerializedName("brand")
        private BrandBean brandBean;
        @SerializedName("series")
        private List<SeriesBean> seriesList;

        public BrandBean getBrandBean() {
            return brandBean;
        }

        public void setBrandBean(BrandBean brandBean) {
            this.brandBean = brandBean;
        }

        public List<SeriesBean> getSeriesList() {
            return seriesList;
        }

        public void setSeriesList(List<SeriesBean> seriesList) {
            this.seriesList = seriesList;
        }
    }
}
