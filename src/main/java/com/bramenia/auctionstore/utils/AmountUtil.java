/*
 * Turns amounts in cents into yuan text: plain, with a 元 suffix, or with a ￥ prefix, all going
 * through formatYuan.
 */
package com.bramenia.auctionstore.utils;

import java.math.BigDecimal;

public class AmountUtil {
    static String TAG = "AmountUtil";

    // 分转元
    public static String f2y (int value) {
        return f2y(value*1.0);
    }

    public static String f2y (double value) {
        return formatYuan(value) + "元";
    }

    public static String formatYuan (int value) {
        return formatYuan(value*1.0);
    }

    public static String formatYuan (double value) {
        // Divides by 100, formats to three decimals, rounds half-up to two and prints the double,
        // so trailing zeros drop: 12345 gives 123.45 and 150 gives 1.5.
        return ""+new BigDecimal(String.format("%.3f", value/100)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String format (int value) {
        return format(value*1.0);
    }

    public static String format (double value) {
        return "￥"+formatYuan(value);
    }
}
