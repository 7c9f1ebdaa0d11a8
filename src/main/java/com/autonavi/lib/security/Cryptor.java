/*
 * Runs RC4 with a fixed key. Every call rebuilds the 256-entry state from KEY and XORs its
 * keystream over the data. Because the keystream always starts fresh, calling RC4Crypt on its own
 * output gives back the original bytes.
 */
package com.autonavi.lib.security;

/**
 * Symmetric RC4 used by the app's wire format (Encrypt, PublicUtil) and its stored files.
 * The same call encrypts and decrypts. The key is this build's own and the stub server shares it.
 */
public class Cryptor {
    private static final byte[] KEY = "paipai-stub-rc4-key".getBytes();

    public static byte[] RC4Crypt(byte[] data) {
        if (data == null) {
            return null;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Key scheduling reads key bytes as unsigned values and cycles through them: with a key of
        // L bytes, step i uses key byte i % L.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (KEY[i % KEY.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        // The output is a new array of the same length as the input, so an empty input yields an
        // empty array.
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
