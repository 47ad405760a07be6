/*
 * Holds the dealer a sales user belongs to, parsed by Gson: name, address, verify status and a
 * service flag.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * The dealer (store) of a sales user. verifyStatus "1" means verified.
 */
public class DealerBean {

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    /**
     * A string, so testing for verified means comparing the text with "1"; a missing key leaves
     * null.
     */
    @SerializedName("verify_status")
    private String verifyStatus;

    /**
     * Gson maps "is_service" here; it is false when the key is absent.
     */
    @SerializedName("is_service")
    private boolean isService;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public boolean isService() {
        return isService;
    }

    public void setService(boolean isService) {
        this.isService = isService;
    }
}
