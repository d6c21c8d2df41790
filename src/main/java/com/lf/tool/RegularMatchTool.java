/*
 * Static regex checks that must match the whole text: one for a plain decimal number and one for
 * letters and whitespace.
 */
package com.lf.tool;

import java.util.regex.Pattern;

/**
 * 文字内容的正则判断
 */
public class RegularMatchTool {
    /** 整数或小数，可带负号 */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    /** 只有英文字母和空白 */
    private static final Pattern ENGLISH = Pattern.compile("[A-Za-z\\s]+");

    /**
     * @return 去掉首尾空白后是否为一个数字
     */
    public static boolean isNumber(String text) {
        // e.g. " -3.5 " and "12" pass, while "1.", ".5" and "+1" fail.
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    /**
     * @return 是否只由英文字母（和空格）组成
     */
    public static boolean isEnglish(String text) {
        // Whitespace-only text fails the length check; the pattern itself is applied to the
        // untrimmed text.
        return text != null && text.trim().length() > 0 && ENGLISH.matcher(text).matches();
    }
}
