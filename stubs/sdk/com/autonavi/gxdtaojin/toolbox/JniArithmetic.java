// Stand-in for the maker's native photo cipher: AES (ECB, no padding) with a fixed key of this project's own.
package com.autonavi.gxdtaojin.toolbox;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers and deciphers the head of a saved photo (the callers pass its first 1024 bytes);
 * both ends are this app. The input length must be a multiple of 16; otherwise, or on any
 * cipher failure, the result is null.
 */
public class JniArithmetic {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("paipai.photo.k01".getBytes(StandardCharsets.US_ASCII), "AES");

    private JniArithmetic() {
    }

    public static byte[] aesEncryptNoPadding(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] aesDecryptNoPadding(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        if (data == null || data.length % 16 != 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
