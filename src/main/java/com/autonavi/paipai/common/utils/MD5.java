/*
 * Computes MD5 digests of a byte array or of a file's contents and turns them into lowercase hex
 * text. Both public methods get a fresh MessageDigest from newDigest, so no digest state is shared
 * between calls or threads. Both finish through hex, which maps each byte to two characters from
 * HEX.
 */
package com.autonavi.paipai.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 对 bytes 做 MD5，返回十六进制文本
     */
    public static String toHexString(byte[] bytes) {
        MessageDigest md = newDigest();
        return hex(md.digest(bytes));
    }

    /**
     * 文件内容的 MD5；文件不存在或读取失败时返回 ""
     */
    public static String md5sum(String filePath) {
        MessageDigest md = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // Reads in 8 KB chunks so large files never have to fit in memory. Only the first n
            // bytes of each read are fed to the digest, because the last chunk is usually shorter
            // than the buffer.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform is required to provide MD5, so a missing algorithm is treated as
            // an unrecoverable setup failure rather than a checked error for every caller.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // High nibble first: a byte 0x3c becomes "3" then "c". Masking with 0xf after the
            // shift drops the sign bits a negative byte such as -1 carries, so the index stays
            // within 0..15.
            out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[digest[i] & 0xf];
        }
        return new String(out);
    }
}
