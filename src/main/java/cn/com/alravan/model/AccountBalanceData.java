/*
 * Holds an account balance response parsed with Gson: a total under the JSON key "cashes" and a
 * list of balance movements under "flows". Each movement is an inner item holding a description, a
 * date string, the balance before and after, the changed amount and a sign flag.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountBalanceData implements BaseBean.BaseData {
    /**
     * Evaluates to the simple class name, "AccountBalanceData", for use as a tag.
     */
    public static final String TAG = AccountBalanceData.class.getSimpleName();

    @SerializedName("cashes")
    private float amount;
    /**
     * Nothing here initializes this list, so it is null when the payload has no "flows" key and
     * callers should check it before iterating.
     */
    @SerializedName("flows")
    private List<AccountBalanceItemBean> itemList;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public List<AccountBalanceItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<AccountBalanceItemBean> itemList) {
        this.itemList = itemList;
    }

    public class AccountBalanceItemBean {
        public static final int SIGN_NEGATIVE = 0;// 负号
        public static final int SIGN_POSITIVE = 1;// 正号

        @SerializedName("desc")
        private String desc;
        @SerializedName("date")
        private String date;
        @SerializedName("before")
        private float beforeCashes;
        @SerializedName("after")
        private float afterCashes;
        @SerializedName("change")
        private float changeCashes;
        /**
         * Expected to hold SIGN_NEGATIVE (0) or SIGN_POSITIVE (1); the int is stored as received,
         * and nothing rejects other values or a missing key, which leaves 0.
         */
        @SerializedName("sign")
        private int sign;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public float getBeforeCashes() {
            return beforeCashes;
        }

        public void setBeforeCashes(float beforeCashes) {
            this.beforeCashes = beforeCashes;
        }

        public float getAfterCashes() {
            return afterCashes;
        }

        public void setAfterCashes(float afterCashes) {
            this.afterCashes = afterCashes;
        }

        public float getChangeCashes() {
            return changeCashes;
        }

        public void setChangeCashes(float changeCashes) {
            this.changeCashes = changeCashes;
        }

        public int getSign() {
            return sign;
        }

        public void setSign(int sign) {
            this.sign = sign;
        }
    }

}
