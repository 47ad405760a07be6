/*
 * Holds the Gson-parsed reply to claiming a clue, read only through getters.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 领取线索的返回：status 为 0 时领取失败（status_desc 为原因），否则 user_id 为加入客户列表的客户，phone 为其电话
 */
public class ClueAcceptData implements BaseBean.BaseData {

    @SerializedName("status")
    private int status;

    @SerializedName("status_desc")
    private String statusDesc;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("phone")
    private String phone;

    /**
     * An int, so a missing "status" key reads as 0, the failure case in which statusDesc carries
     * the reason.
     */
    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }
}
