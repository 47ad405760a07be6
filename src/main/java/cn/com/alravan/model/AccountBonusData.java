/*
 * Holds the bonus screen's total and its list of records, filled by Gson through @SerializedName,
 * which lets the Java names differ from the JSON keys. For instance, the key format_time fills
 * formatTime and the key list fills itemList. The setters replace the stored values, and nothing
 * here checks or converts them.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bonus screen payload: the bonus total under key "bonus" and the bonus records under key "list".
 * Amounts are strings holding numbers.
 */
public class AccountBonusData implements BaseBean.BaseData {
    public static final String TAG = AccountBonusData.class.getSimpleName();

    @SerializedName("bonus")
    private String amount;

    @SerializedName("list")
    private List<AccountBonusItemBean> itemList;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<AccountBonusItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<AccountBonusItemBean> itemList) {
        this.itemList = itemList;
    }

    /**
     * One bonus record. Status "0" is a debit, any other value a credit. createTime is the paging
     * cursor (last_create_time).
     */
    public class AccountBonusItemBean {

        /**
         * The user key fills userBean, while desc, money, status and tips keep their key names as
         * field names.
         */
        @SerializedName("user")
        private UserBean userBean;

        @SerializedName("desc")
        private String desc;

        @SerializedName("money")
        private String money;

        /**
         * status stays a string, so a check for the debit value must compare it against "0" as
         * text.
         */
        @SerializedName("status")
        private String status;

        @SerializedName("tips")
        private String tips;

        @SerializedName("format_time")
        private String formatTime;

        /**
         * createTime is kept as the raw string, so the cursor can be sent back unchanged.
         */
        @SerializedName("create_time")
        private String createTime;

        public UserBean getUserBean() {
            return userBean;
        }

        public void setUserBean(UserBean userBean) {
            this.userBean = userBean;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getFormatTime() {
            return formatTime;
        }

        public void setFormatTime(String formatTime) {
            this.formatTime = formatTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
