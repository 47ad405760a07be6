package cn.com.alravan.utils;

/**
 * 字符串判断（与commons-lang StringUtils的同名方法语义相同）
 */
public class StringUtils {

    /**
     * null或""为true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、""或只含空白字符为true
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
