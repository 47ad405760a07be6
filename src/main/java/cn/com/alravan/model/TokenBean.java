/*
 * Holds the access token string that Gson reads from "access_token"; a missing key leaves it null.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "token" object of LoginData.
 */
public class TokenBean {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
