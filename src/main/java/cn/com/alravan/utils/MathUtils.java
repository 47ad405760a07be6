package cn.com.alravan.utils;

/**
 * 数值工具
 */
public class MathUtils {

    /**
     * 把文字解析为float，无法解析时抛出NumberFormatException
     */
    public static float getFloat(String str) {
        return Float.parseFloat(str);
    }
}
