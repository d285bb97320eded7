package com.privitia.expresstrade.utils;

/**
 * Checks for text that may be null. Note that textISNull answers true when the text HAS content.
 */
public class TextIsNullUtils {

    /**
     * 文本不为空时返回true（null 和 "" 返回 false）
     */
    public static boolean textISNull(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * 返回可显示的文本：null 变为 ""
     */
    public static String textWhetherNull(String text) {
        return text == null ? "" : text;
    }
}
