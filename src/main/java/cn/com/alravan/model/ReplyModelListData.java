package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The models of one series with their auto-reply state, and the expiry dates the user may choose
 * for a reply price.
 */
public class ReplyModelListData implements BaseBean.BaseData {

    @SerializedName("series")
    private SeriesBean seriesBean;

    @SerializedName("models")
    private List<ModelBean> modelList;

    @SerializedName("dates")
    private List<String> dateList;

    public SeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(SeriesBean seriesBean) {
        this.seriesBean = seriesBean;
    }

    public List<ModelBean> getModelList() {
        return modelList;
    }

    public void setModelList(List<ModelBean> modelList) {
        this.modelList = modelList;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }
}
