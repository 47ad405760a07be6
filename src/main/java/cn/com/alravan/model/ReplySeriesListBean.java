/*
 * Gson model pairing one "brand" object with its "series" array. It has the same fields as
 * ReplySeriesListData.BrandSeriesBean but does not implement BaseBean.BaseData.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc 系列车型列表bean
 */
public class ReplySeriesListBean {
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
