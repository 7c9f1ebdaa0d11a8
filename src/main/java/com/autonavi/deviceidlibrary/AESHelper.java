/*
 * compressAndEncrypt turns any string into one line of Base64 text, and decryptAndDecompress
 * reverses each step in the opposite order. The single shared instance holds only the immutable
 * key spec, and each call builds its own Cipher, so concurrent calls share no cipher state.
 * Checked failures are rethrown as IllegalStateException, which leaves callers with no checked
 * exceptions to declare.
 */
package com.autonavi.deviceidlibrary;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备 id 存入 pref 与文件前先 gzip 压缩再 AES 加密，结果为一行 Base64 文本；读出时反过来。
 */
public class AESHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * Changing this key makes every value stored earlier unreadable, because decryption then fails
     * at the padding or gzip step.
     */
    private static final byte[] KEY = "pp-device-id-key".getBytes(UTF_8);

    private static final AESHelper sInstance = new AESHelper();

    private final SecretKeySpec mKey = new SecretKeySpec(KEY, "AES");

    public static AESHelper getInstance() {
        return sInstance;
    }

    private AESHelper() {
    }

    public String compressAndEncrypt(String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            // A null text throws NullPointerException here, outside the catch.
            gzip.write(text.getBytes(UTF_8));
            // close must come before toByteArray, because it writes the gzip trailer, and the
            // reader fails at end of stream without it.
            gzip.close();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            // NO_WRAP keeps the output on one line, and the same flag must be used when decoding.
            return Base64.encodeToString(cipher.doFinal(bos.toByteArray()), Base64.NO_WRAP);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文本不是本类加密所得时抛出异常。
     */
    public String decryptAndDecompress(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            // A wrong key or altered text usually fails here with a padding error. Malformed
            // Base64 makes Base64.decode throw IllegalArgumentException, which this catch does not
            // cover, so it reaches the caller unwrapped.
            byte[] compressed = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at end of stream, and the loop stops on any value that is not above
            // 0.
            while ((n = gzip.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            gzip.close();
            return new String(bos.toByteArray(), UTF_8);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
