/*
 * Holds app-wide constants, builds external-storage directory paths, and persists three boolean
 * flags as JSON in SharedPreferences under the class's simple name. The sub-path helpers all start
 * from getAppPath, which returns null when external storage isn't mounted, so each of them can
 * return null and callers must check. Loading and saving follow the same Gson round-trip under TAG
 * as AccountInfo, with a synchronous commit. Unlike AccountInfo, loading returns null when nothing
 * has been stored yet.
 */
package cn.com.alravan.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.com.alravan.GlobalVariable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class AppInfo implements GlobalVariable.PreferencesStore {
    final static public boolean IS_TEST_MODE = true;
    final static public boolean IS_LOAD_IMAGE = true;
    final static public String BUILD_CODE = "0c0cdad";

    //应用的key
    final static public String APP_KEY = "YOUR_APP_KEY";
    //腾讯服务的key
    final static public String TENCENT_KEY = "YOUR_TENCENT_KEY";
    //微信的应用ID
    final static public String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    final static public String TAG = AppInfo.class.getSimpleName();

    final static private String APP_PATH_NAME = "sellcar";
    final static private String IMAGE_PATH_NAME = "imageCache";
    final static private String DOWNLOAD_PATH_NAME = "downloads";
    final static private String CACHE_PATH_NAME = "caches";

    /**
     * Example: with storage root /storage/emulated/0 and separator '/', the result is
     * /storage/emulated/0/sellcar.
     */
    static public String getAppPath(Context context) {
        boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Null here signals that external storage is unavailable; the sub-path helpers pass this
        // null on.
        if (!mExternalStorageAvailable) return null;

        String path = Environment.getExternalStorageDirectory().getPath();
        path += File.separator + APP_PATH_NAME;
        return path;
    }

    static public String getImagesPath(Context context) {
        String path = getAppPath(context);
        // isEmpty also covers the null from getAppPath; on success the path is, for example,
        // /storage/emulated/0/sellcar/imageCache.
        if (StringUtils.isEmpty(path)) return null;

        path += File.separator + IMAGE_PATH_NAME;
        return path;
    }

    /**
     * Same pattern as getImagesPath, giving <app path>/caches or null.
     */
    static public String getCachesPath(Context context) {
        String path = getAppPath(context);
        if (StringUtils.isEmpty(path)) return null;

        path += File.separator + CACHE_PATH_NAME;
        return path;
    }

    /**
     * Same pattern, giving <app path>/downloads or null.
     */
    static public String getDownloadsPath(Context context) {
        String path = getAppPath(context);
        if (StringUtils.isEmpty(path)) return null;

        path += File.separator + DOWNLOAD_PATH_NAME;
        return path;
    }

    /**
     * Fixed JSON names keep stored data readable if the Java fields are renamed.
     */
    @SerializedName("hasShortcut")
    private boolean hasShortcut;
    @SerializedName("hasUpdate")
    private boolean hasUpdate;
    @SerializedName("versionCode")
    private boolean versionCode;

    final static public GlobalVariable.PreferencesStore.Builder<AppInfo> BUILDER = new GlobalVariable.PreferencesStore.Builder<AppInfo>() {
        @Override
        public AppInfo buildFromPreferences(SharedPreferences preferences) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            String info = preferences.getString(TAG, "");
            // Returns null on first run or after clearToPreferences, so callers must create and
            // save an instance themselves.
            if (StringUtils.isEmpty(info)) return null;
            else return gson.fromJson(info, AppInfo.class);
        }

        @Override
        public void clearToPreferences(SharedPreferences preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(TAG);
            editor.commit();
        }
    };

    public boolean isHasShortcut() {
        return hasShortcut;
    }

    public void setHasShortcut(boolean hasShortcut) {
        this.hasShortcut = hasShortcut;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isVersionCode() {
        return versionCode;
    }

    public void setVersionCode(boolean versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        String info = gson.toJson(this, AppInfo.class);
        // Only non-empty JSON is stored; otherwise the existing entry is left untouched.
        if (!StringUtils.isEmpty(info)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(TAG, info);
            // commit() blocks until the write finishes, and its return value is ignored.
            editor.commit();
        }
    }
}
