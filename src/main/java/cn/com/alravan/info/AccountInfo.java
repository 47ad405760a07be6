/*
 * Keeps per-account boolean flags and one long value as a single JSON string in SharedPreferences,
 * stored under the class's simple name. BUILDER reads that string back with Gson and returns a
 * fresh default object when nothing is stored; it can also remove the entry. writeToPreferences
 * serializes the current object under the same key. Callers load through BUILDER, change fields
 * with the setters, then call writeToPreferences, because setters alone persist nothing.
 */
package cn.com.alravan.info;

import android.content.SharedPreferences;

import cn.com.alravan.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

public class AccountInfo implements GlobalVariable.PreferencesStore {
    /**
     * TAG is also the preferences key, so renaming the class changes the key and previously saved
     * data would no longer be read.
     */
    final static public String TAG = AccountInfo.class.getSimpleName();

    /**
     * The explicit JSON names keep stored data readable if the Java fields are renamed.
     */
    @SerializedName("knownSolutionDetail")
    private boolean knownSolutionDetail;
    @SerializedName("knownTransaction")
    private boolean knownTransaction;
    @SerializedName("knownReply")
    private boolean knownReply;
    @SerializedName("knownResultPacket")
    private boolean knownResultPacket;
    @SerializedName("knownCustomerPacket")
    private boolean knownCustomerPacket;
    @SerializedName("knownTransactedPacket")
    private boolean knownTransactedPacket;
    @SerializedName("askPriceTodayExpiredShowTime")
    private long askPriceTodayExpiredShowTime;

    /**
     * Load and clear are reached through this shared static builder, while saving is an instance
     * method.
     */
    final static public GlobalVariable.PreferencesStore.Builder<AccountInfo> BUILDER = new GlobalVariable.PreferencesStore.Builder<AccountInfo>() {
        @Override
        public AccountInfo buildFromPreferences(SharedPreferences preferences) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            String info = preferences.getString(TAG, "");
            // An absent or empty entry yields a new object with every flag false and the long
            // value 0, rather than null as AppInfo's builder returns.
            if (StringUtils.isEmpty(info)) return new AccountInfo();
            else return gson.fromJson(info, AccountInfo.class);
        }

        @Override
        public void clearToPreferences(SharedPreferences preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(TAG);
            // commit() writes synchronously on the calling thread, and its success result is
            // ignored here.
            editor.commit();
        }
    };

    public boolean isKnownSolutionDetail() {
        return knownSolutionDetail;
    }

    public void setKnownSolutionDetail(boolean knownSolutionDetail) {
        this.knownSolutionDetail = knownSolutionDetail;
    }

    public boolean isKnownTransaction() {
        return knownTransaction;
    }

    public void setKnownTransaction(boolean knownTransaction) {
        this.knownTransaction = knownTransaction;
    }

    public boolean isKnownReply() {
        return knownReply;
    }

    public void setKnownReply(boolean knownReply) {
        this.knownReply = knownReply;
    }

    public boolean isKnownResultPacket() {
        return knownResultPacket;
    }

    public void setKnownResultPacket(boolean knownResultPacket) {
        this.knownResultPacket = knownResultPacket;
    }

    public boolean isKnownCustomerPacket() {
        return knownCustomerPacket;
    }

    public void setKnownCustomerPacket(boolean knownCustomerPacket) {
        this.knownCustomerPacket = knownCustomerPacket;
    }

    public boolean isKnownTransactedPacket() {
        return knownTransactedPacket;
    }

    public void setKnownTransactedPacket(boolean knownTransactedPacket) {
        this.knownTransactedPacket = knownTransactedPacket;
    }

    public long getAskPriceTodayExpiredShowTime() {
        return askPriceTodayExpiredShowTime;
    }

    public void setAskPriceTodayExpiredShowTime(long askPriceTodayExpiredShowTime) {
        this.askPriceTodayExpiredShowTime = askPriceTodayExpiredShowTime;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // The whole object is written each time, so every field overwrites its previously stored
        // value.
        String info = gson.toJson(this, AccountInfo.class);
        // Only non-empty JSON is stored; otherwise the existing entry is left untouched.
        if (!StringUtils.isEmpty(info)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(TAG, info);
            editor.commit();
        }
    }
}
