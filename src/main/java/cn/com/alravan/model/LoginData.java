/*
 * Login response made of token, user and admin blocks, which also stores itself in
 * SharedPreferences as one Gson JSON string keyed by TAG. BUILDER restores it from that key or
 * clears it, and the two convenience getters reach into the token and user blocks.
 */
package cn.com.alravan.model;

import android.content.SharedPreferences;

import cn.com.alravan.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

public class LoginData implements BaseBean.BaseData, GlobalVariable.PreferencesStore {

    public static final String TAG = LoginData.class.getSimpleName();

    @SerializedName("token")
    private TokenBean tokenBean;

    @SerializedName("user")
    private UserBean userBean;

    @SerializedName("admin")
    private AdminBean adminBean;

    public TokenBean getTokenBean() {
        return tokenBean;
    }

    public void setTokenBean(TokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public AdminBean getAdminBean() {
        return adminBean;
    }

    public void setAdminBean(AdminBean adminBean) {
        this.adminBean = adminBean;
    }

    public String getAccessToken() {
        // Null when no token block was read, so callers can test the result instead of the block.
        return tokenBean != null ? tokenBean.getAccessToken() : null;
    }

    public String getAccountName() {
        return userBean != null ? userBean.getName() : null;
    }

    @Override
    public void writeToPreferences(SharedPreferences sharedPreferences) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String loginData = gson.toJson(this, LoginData.class);
        // An empty JSON string leaves any previous entry untouched instead of overwriting it.
        if(StringUtils.isEmpty(loginData)) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG, loginData);
        editor.commit();
    }

    public static final Builder<LoginData> BUILDER = new Builder<LoginData>() {
        @Override
        public LoginData buildFromPreferences(SharedPreferences sharedPreferences) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            String loginData = sharedPreferences.getString(TAG, "");
            // Returns null rather than an empty object when nothing is stored or the entry was
            // cleared, so callers must null-check; EmoticonData returns an empty object in the
            // same case.
            return StringUtils.isEmpty(loginData) ? null : gson.fromJson(loginData, LoginData.class);
        }

        @Override
        public void clearToPreferences(SharedPreferences sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removes the key and commits synchronously, so a later buildFromPreferences returns
            // null.
            editor.remove(TAG);
            editor.commit();
        }

    };


}
