/*
 * Carries the reply to extending auto-reply plans, parsed by Gson; an absent "status" key leaves
 * 0, which reads as failure.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 自动报价方案延期的结果：status 0 失败，1 成功，text 为提示文字
 */
public class AskReplyExtensionData implements BaseBean.BaseData {

    @SerializedName("status")
    private int status;

    @SerializedName("text")
    private String text;

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
