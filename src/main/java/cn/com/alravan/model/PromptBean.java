/*
 * Read-only Gson mapping of a name with a raw phone and a formatted phone; there are no setters or
 * constructor logic, so Gson fills the fields by reflection.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class PromptBean{
    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("format_phone")
    private String formatPhone;

    public String getFormatPhone() {
        return formatPhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
