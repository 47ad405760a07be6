package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to saving reply prices: status 1 means the save failed; text is the message to show.
 */
public class ReplyModelSubmitData implements BaseBean.BaseData {

    @SerializedName("status")
    private int status;

    @SerializedName("text")
    private String text;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
