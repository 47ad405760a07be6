/*
 * Holds a car series parsed by Gson: its id and name, plus the reply and sale counts.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * A car series. The counts are filled only where the series list of the reply settings sends them.
 */
public class SeriesBean {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Both counts are ints, so where a payload omits them they parse as 0 and cannot be told apart
     * from a real zero.
     */
    @SerializedName("reply_count")
    private int replyCount;

    @SerializedName("sale_count")
    private int saleCount;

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

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }
}
