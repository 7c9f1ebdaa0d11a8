/*
 * Static checks on characters: membership in a string, whether one string holds every character of
 * another, and ASCII range tests for letters and digits.
 */
package com.autonavi.floor.android.text;

import android.support.annotation.Nullable;

public class TextCheck {



    public static boolean isInSet(@Nullable String str, char ch){
        return str != null && str.contains(ch + "");
    }



    /**
     * Tests each character of set against str, stopping at the first one missing. A null set
     * passes; a null str fails unless set is null or empty. Example: str "abc", set "ca" gives
     * true; set "cd" gives false at 'd'.
     */
    public static boolean isAllCharInSet(@Nullable String str, @Nullable String set){
        if (set == null) return true;
        int len = set.length();
        for (int i = 0; i < len; i++) {
                if (!isInSet(str, set.charAt(i))) {
                    return false;
                }
        }
        return true;
    }






    public static boolean isChinese(char ch){
        return ch >= 0x4E00 && ch <= 0x9FBB; // 汉字Unicode编码范围
    }


    /**
     * Only ASCII letters count, so accented or full-width Latin letters return false.
     */
    public static boolean isEnglish(char ch){
        // A-Z 65-90
        boolean upper = ch >= 'A' && ch <= 'Z';
        if (upper) return true;
        // a-z 97-122
        boolean lower = ch >= 'a' && ch <= 'z';
        return lower;
    }




    public static boolean isNumber(char ch){
        return ch >= '0' && ch <= '9';
    }











}
