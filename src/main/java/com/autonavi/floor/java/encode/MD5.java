/*
 * Returns the MD5 digest of a string as lowercase hexadecimal, two digits per byte, 32 characters
 * in all.
 */
package com.autonavi.floor.java.encode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public MD5() {
        super();
    }

    /**
     * 使用md5的算法进行加密
     */
    public String md5(String key) {
        // Null or empty input gives null instead of a digest.
        if (key == null || key.length() == 0) return null;
        StringBuilder buf = new StringBuilder();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes());
            byte[] b = md5.digest();

            int i;

            for (byte aB : b) {
                i = aB;
                // Java bytes are signed, so adding 256 maps them to 0..255; for example -1 becomes
                // 255, printed "ff".
                if (i < 0)
                    i += 256;
                // Pads single-digit values so each byte takes two characters; 10 becomes "0a".
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and the builder is still empty at that point.
        return buf.toString();
    }
}
