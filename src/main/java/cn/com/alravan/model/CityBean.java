/*
 * Holds a user's city as Gson parses it; the id stays a string, so numeric-looking ids are not
 * converted, and a missing key leaves null.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "city" object of a user.
 */
public class CityBean {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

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
}
