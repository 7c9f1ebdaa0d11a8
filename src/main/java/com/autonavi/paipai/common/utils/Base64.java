/*
 * Thin wrapper over android.util.Base64 that works on byte arrays. encode uses NO_WRAP, so the
 * output never contains newlines. decode uses DEFAULT and reads the same standard alphabet.
 */
package com.autonavi.paipai.common.utils;

/**
 * Base64 with the standard alphabet and no line breaks, as bytes in and out (Encrypt and the
 * RC4 text encoders use it).
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        // android.util.Base64.decode throws IllegalArgumentException when the input has bad
        // padding.
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
