/*
 * Encodes bytes into standard Base64 text with '=' padding, handling three input bytes at a time
 * into four output characters.
 */
package com.autonavi.floor.java.encode;

public class Base64 {
    /**
     * Indices 0 to 63 are the Base64 digits and index 64 is the '=' padding character.
     */
    private static final char[] ELEMENTS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static final int SRC_STEP = 3;
    private static final int DST_STEP = 4;

    public static String encode(byte[] data) {
        // Null or empty input gives an empty string rather than an exception.
        if (data == null || data.length == 0) return "";
        // The output length is the input rounded up to a whole group of three, times four; for 4
        // bytes that is (4+2)/3*4 = 8.
        char[] dst = new char[(data.length + 2) / 3 * 4];
        int dstIndex = 0;
        for (int i = 0; i < data.length; i += SRC_STEP, dstIndex += DST_STEP) {
            int src = 0;
            src = src | ((0xFF & data[i]) << 8);

            boolean hasSecond = false;
            int secondIndex = i + 1;
            if (secondIndex < data.length) {
                src = src | (0xFF & data[secondIndex]);
                hasSecond = true;
            }

            // The three bytes are packed into one 24-bit value, with missing bytes left as zero
            // bits.
            src = src << 8;
            boolean hasThird = false;
            int thirdIndex = i + 2;
            if (thirdIndex < data.length) {
                src = src | (0xFF & data[thirdIndex]);
                hasThird = true;
            }
            // Characters are filled from the last to the first, taking 6 bits each. For the single
            // byte 0x4D the last two become '=', and the remaining 0x4D0000 yields 16 ('Q') and 19
            // ('T'), giving "TQ==".
            dst[dstIndex + DST_STEP - 1] = hasThird ? ELEMENTS[src & 0x3F] : ELEMENTS[64];
            src = src >> 6;
            dst[dstIndex + DST_STEP - 2] = hasSecond ? ELEMENTS[src & 0x3F] : ELEMENTS[64];
            src = src >> 6;
            dst[dstIndex + DST_STEP - 3] = ELEMENTS[src & 0x3F];
            src = src >> 6;
            dst[dstIndex + DST_STEP - 4] = ELEMENTS[src & 0x3F];
        }
        return new String(dst);
    }

    public static String encode(String data) {
        if (data == null) return "";
        // Uses the platform default charset to turn the string into bytes.
        return encode(data.getBytes());
    }
}
