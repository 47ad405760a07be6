/*
 * Holds one user record that Gson fills from JSON, with each field bound to its JSON key by
 * @SerializedName and plain getters and setters that add no logic. The nested city, bargain and
 * detail objects become CityBean, BargainBean and the inner UserDetailBean, so a single parse
 * builds the whole tree. Keys missing from the JSON leave fields at Java defaults: null for
 * strings and objects, 0 for ints and false for booleans.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class UserBean {

    /**
     * Values for clickState. Nothing in this class checks that the field holds one of them, so any
     * int the JSON sends is kept as is.
     */
    public static final int CLICK_STATE_DISABLE = 0;

    public static final int CLICK_STATE_ENABLE = 1;

    /**
     * Gson matches on the annotation string, not the field name. Java fields can be renamed
     * freely, but changing a key string stops that value from being parsed.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("nickname")
    private String nickname;

    /**
     * Bound to the JSON key avatar; the Java name differs from the key, as it does for several
     * fields below.
     */
    @SerializedName("avatar")
    private String avatarsUrl;

    @SerializedName("phone")
    private String phone;

    /**
     * Kept as a raw int; no mapping of its values appears here.
     */
    @SerializedName("gender")
    private int gender;

    @SerializedName("need_change_password")
    private boolean needChangePassword;

    @SerializedName("need_set_series")
    private boolean needSetSeries;

    /**
     * Arrives as a JSON object, unlike the city_name string inside UserDetailBean.
     */
    @SerializedName("city")
    private CityBean cityBean;

    /**
     * dis_free and sms_power are read as ints rather than booleans, so callers compare numbers.
     */
    @SerializedName("dis_free")
    private int nopushSwitch;

    @SerializedName("sms_power")
    private int smsSwitch;

    /**
     * showPhone, phoneText and phoneFormat come from keys separate from phone; each is stored as
     * sent, and none is derived from phone here.
     */
    @SerializedName("show_phone")
    private String showPhone;

    @SerializedName("new_nickname")
    private String newNickname;

    @SerializedName("bargain")
    private BargainBean bargainBean;

    @SerializedName("phone_text")
    private String phoneText;

    /**
     * Compare against CLICK_STATE_DISABLE (0) or CLICK_STATE_ENABLE (1). An absent is_click key
     * leaves 0, which equals the disable value.
     */
    @SerializedName("is_click")
    private int clickState;

    @SerializedName("detail")
    private UserDetailBean userDetailBean;

    @SerializedName("contact_text")
    private String contactText;

    @SerializedName("contact_time")
    private String contactTime;

    /**
     * Bound to name_mark, which is separate from name and nickname.
     */
    @SerializedName("name_mark")
    private String codename;

    @SerializedName("format_phone")
    private String phoneFormat;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarsUrl() {
        return avatarsUrl;
    }

    public void setAvatarsUrl(String avatarsUrl) {
        this.avatarsUrl = avatarsUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isNeedChangePassword() {
        return needChangePassword;
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        this.needChangePassword = needChangePassword;
    }

    public boolean isNeedSetSeries() {
        return needSetSeries;
    }

    public void setNeedSetSeries(boolean needSetSeries) {
        this.needSetSeries = needSetSeries;
    }

    public int getSmsSwitch() {
        return smsSwitch;
    }

    public void setSmsSwitch(int smsSwitch) {
        this.smsSwitch = smsSwitch;
    }

    public int getNopushSwitch() {
        return nopushSwitch;
    }

    public void setNopushSwitch(int nopushSwitch) {
        this.nopushSwitch = nopushSwitch;
    }

    public CityBean getCityBean() {
        return cityBean;
    }

    public void setCityBean(CityBean cityBean) {
        this.cityBean = cityBean;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public void setShowPhone(String showPhone) {
        this.showPhone = showPhone;
    }

    public String getNewNickname() {
        return newNickname;
    }

    public void setNewNickname(String newNickname) {
        this.newNickname = newNickname;
    }

    public String getPhoneText() {
        return phoneText;
    }

    public void setPhoneText(String phoneText) {
        this.phoneText = phoneText;
    }

    public BargainBean getBargainBean() {
        return bargainBean;
    }

    public void setBargainBean(BargainBean bargainBean) {
        this.bargainBean = bargainBean;
    }

    public String getCodename() {
        return codename;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public String getContactTime() {
        return contactTime;
    }

    public void setContactTime(String contactTime) {
        this.contactTime = contactTime;
    }

    public String getContactText() {
        return contactText;
    }

    public void setContactText(String contactText) {
        this.contactText = contactText;
    }

    public UserDetailBean getUserDetailBean() {
        return userDetailBean;
    }

    public void setUserDetailBean(UserDetailBean userDetailBean) {
        this.userDetailBean = userDetailBean;
    }

    public int getClickState() {
        return clickState;
    }

    public void setClickState(int clickState) {
        this.clickState = clickState;
    }

    public String getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(String phoneFormat) {
        this.phoneFormat = phoneFormat;
    }



    /**
     * Detail block under the detail key. Its name and phone keys repeat the outer ones but are
     * read from the nested object, and name lands in realname. Because it is a non-static inner
     * class, Java code can only build one with an enclosing UserBean, as in user.new
     * UserDetailBean().
     */
    public class UserDetailBean  {
        @SerializedName("name")
        private String realname;
        @SerializedName("phone")
        private String phone;
        @SerializedName("city_name")
        private String city;
        @SerializedName("dealer")
        private DealerBean dealerBean;
        /**
         * brands arrives as a single string; it is not split into a list here.
         */
        @SerializedName("brands")
        private String brands;

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public DealerBean getDealerBean() {
            return dealerBean;
        }

        public void setDealerBean(DealerBean dealerBean) {
            this.dealerBean = dealerBean;
        }

        public String getBrands() {
            return brands;
        }

        public void setBrands(String brands) {
            this.brands = brands;
        }
    }
}
