package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "admin" object of LoginData. Nothing in the app reads its fields.
 */
public class AdminBean {

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
