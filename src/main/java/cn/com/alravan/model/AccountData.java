/*
 * Holds the account screen payload that Gson fills from the "balance" and "bonus" keys; both stay
 * strings, so the values reach the view without any number parsing or formatting.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Account screen payload: the balance and the bonus, shown as sent.
 */
public class AccountData implements BaseBean.BaseData {
    public static final String TAG = AccountData.class.getSimpleName();

    @SerializedName("balance")
    private String balance;

    @SerializedName("bonus")
    private String bonus;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }
}
