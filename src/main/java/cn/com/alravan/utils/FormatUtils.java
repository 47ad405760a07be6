package cn.com.alravan.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * 数字、金额的格式化与解析
 */
public class FormatUtils {

    /**
     * 解析数字文字，可带千分位，例如 "123,456.78"。无法解析时抛出ParseException。
     */
    public static Number parseString(String str) throws ParseException {
        return NumberFormat.getInstance().parse(str);
    }

    /**
     * 金额文字：千分位，两位小数，例如 1234.5f → "1,234.50"
     */
    public static String formatPrice(float price) {
        return format(new BigDecimal(Float.toString(price)), 2, true, RoundingMode.HALF_UP, 2);
    }

    /**
     * 数字文字：千分位，最多两位小数，例如 1500.0 → "1,500"，12.5 → "12.5"
     */
    public static String formatNumber(double number) {
        return formatNumber(number, 2, true, RoundingMode.HALF_UP);
    }

    /**
     * 数字文字
     * @param fractionDigits    最多保留的小数位数
     * @param groupingUsed      是否使用千分位
     * @param roundingMode      舍入方式
     */
    public static String formatNumber(double number, int fractionDigits, boolean groupingUsed, RoundingMode roundingMode) {
        return format(BigDecimal.valueOf(number), fractionDigits, groupingUsed, roundingMode, 0);
    }

    private static String format(BigDecimal number, int fractionDigits, boolean groupingUsed, RoundingMode roundingMode, int minFractionDigits) {
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(groupingUsed);
        format.setMaximumFractionDigits(fractionDigits);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setRoundingMode(roundingMode);
        return format.format(number);
    }
}
