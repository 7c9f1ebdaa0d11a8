/*
 * Passes byte arrays to native encryption and decryption routines, loading the native library once
 * when the class is initialized.
 */
package com.autonavi.dvr.jni;

public class NativeSignInterface
{
    static {
    	System.loadLibrary("NativeSignInterface");
    }

    // 加解密本地方法声明
    private native byte[] native_encrypt(byte[] bytes);
    private native byte[] native_decrypt(byte[] bytes);

    // 加密
    public byte[] encrypt(byte[] bytes) {
    	return native_encrypt(bytes);
    }
    
    // 解密
    public byte[] decrypt(byte[] bytes) {
    	return native_decrypt(bytes);
    }
    
}
