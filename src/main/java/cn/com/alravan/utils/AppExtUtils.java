package cn.com.alravan.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * 应用相关的工具方法：提示、缓存目录
 */
public class AppExtUtils {

    private static final String EMOTICON_CACHE_DIR = "emoticon";
    private static final String REQUEST_CACHE_DIR = "request";

    /**
     * 短时提示。message为null或空时不提示（例如VolleyError没有消息）。
     */
    public static void showToastShort(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 表情图片缓存目录（应用缓存目录下）
     */
    public static String getEmoticonCachePath(Context context) {
        return new File(context.getCacheDir(), EMOTICON_CACHE_DIR).getAbsolutePath();
    }

    /**
     * 请求结果缓存目录（应用缓存目录下）
     */
    public static String getRequestCachePath(Context context) {
        return new File(context.getCacheDir(), REQUEST_CACHE_DIR).getAbsolutePath();
    }

    /**
     * 删除请求结果缓存目录中的所有文件
     */
    public static void cleanRequestCache(Context context) {
        deleteContents(new File(getRequestCachePath(context)));
    }

    /**
     * 请求结果缓存的大小（字节）
     */
    public static long getRequestCacheSize(Context context) {
        return sizeOf(new File(getRequestCachePath(context)));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
