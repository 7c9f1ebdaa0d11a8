/*
 * Scans text by code point so that surrogate pairs are tested whole. containsEmoji stops at the
 * first match. stringFilter rebuilds the string without emoji code points and, for type 0 only,
 * without CR and LF; every other type value keeps line breaks.
 */
package com.autonavi.paipai.common.utils;

/**
 * 输入过滤：去掉表情符号。
 * type 0 用于单行输入（名称等），同时去掉换行；type 1 用于可多行的备注，保留换行。
 */
public class EmojiFilter {

    /**
     * 是否含有表情符号；null 或空文本为 false
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // An empty string never enters the loop and returns false.
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * 过滤后的文本；null 返回 ""
     */
    public static String stringFilter(String source, int type) {
        if (source == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            // Advancing by charCount keeps both halves of a surrogate pair together; for example,
            // "a😀b" (U+1F600, two chars) becomes "ab".
            i += Character.charCount(cp);
            if (isEmoji(cp)) {
                continue;
            }
            // Only type 0 drops line breaks; "x\ny" with type 0 gives "xy", while type 1 leaves it
            // unchanged.
            if (type == 0 && (cp == '\n' || cp == '\r')) {
                continue;
            }
            sb.appendCodePoint(cp);
        }
        return sb.toString();
    }

    /**
     * 表情及其组合用字符：辅助平面的图形符号、杂项符号与装饰符号、常用作表情的几个符号、
     * 变体选择符、零宽连接符、组合用方框、标签字符
     */
    private static boolean isEmoji(int cp) {
        // Joiners, variation selectors, the keycap combiner and tag characters are removed too, so
        // a stripped emoji sequence leaves no invisible leftovers behind.
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x231A && cp <= 0x231B) || (cp >= 0x23E9 && cp <= 0x23FA)
                || (cp >= 0x2B05 && cp <= 0x2B07) || (cp >= 0x2B1B && cp <= 0x2B1C)
                || cp == 0x2B50 || cp == 0x2B55
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3
                || (cp >= 0xE0000 && cp <= 0xE007F);
    }
}
