/*
 * Static helpers for byte buffers, text encoding and small Android environment queries. The byte
 * methods treat arrays as fixed-size, zero-terminated string fields: StrToBytes fills one,
 * varcharnamewirte reads one from a stream, and StrBytesToVarBytes trims one to its terminator.
 * Other helpers gzip a byte array, convert strings to and from Base64 through UTF-8, and format
 * epoch times; formatUTC reuses one cached formatter across calls under the class lock.
 */
package com.data.carrier_v5.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class Tools {

    /**
     * Created lazily by formatUTC and given a new pattern on each call, so it is only touched
     * while that synchronized method holds the class lock.
     */
    private static SimpleDateFormat sdf;

    @SuppressLint("DefaultLocale")
    public static String printBytes(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF gives unsigned values, so byte -1 prints as "FF" rather than a
            // negative number; every byte, the last one too, is followed by a comma.
            sb.append(Integer.toHexString(aByte & 0xFF).toUpperCase()).append(",");
        }
        return sb.toString();
    }

    public static byte[] StrBytesToVarBytes(byte[]src,int size){
        if (src == null || src.length == 0) {
            return null;
        }

        // Ends as the index of the first zero byte, or -1 when there is none.
        int len = -1;
        for (int i = 0; i < src.length && len < 0; i++) {
            if (src[i] == 0) len = i;
        }
        // Example with size 8: a terminator at index 3 gives len 4 (text plus its zero), one at
        // index 10 is capped to 8, and a zero at index 0 or no zero at all gives one byte; the
        // last byte is then forced to 0.
        if (len <= 0){
            len = 1;
        }else {
            if (len < size){
                len += 1;
            }else {
                len = size;
            }
        }

        byte[] bytes = new byte[len];
        System.arraycopy(src,0,bytes,0,len);
        bytes[len-1] = 0;

        return bytes;
    }

    public static boolean StrToBytes(String msg,byte[]dst) {
        if(msg == null) return false;
        try{
            byte[] src = msg.getBytes();
            // Copies at most dst.length bytes in the platform default encoding; bytes of dst past
            // the text keep their old values and no terminator is written.
            int len = src.length > dst.length ? dst.length : src.length;
            for (int i = 0; i < len; i++) {
                dst[i] = src[i];
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public static boolean copybytes(byte[] src,byte[] dst) {
        try {
            // If dst is shorter than src, the index exception is caught and false is returned
            // after a partial copy.
            for (int i = 0; i < src.length; i++) {
                dst[i] = src[i];
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    // Reads a zero-terminated string into buffer; returns size when the limit was reached,
    // otherwise the string length plus two, or 0 on error.
    public static int varcharnamewirte(DataInputStream dis, byte[]buffer, int size) {
        int i = 0;

        try {
            // Stops right after storing the zero byte, so i is the string length.
            for(i = 0; (buffer[i] = dis.readByte()) != 0; ++i);

            int nerrorcode;
            if(i >= size) {
                buffer[i] = 0;
                nerrorcode = size;
            } else {
                buffer[i] = 0;
                ++i;
                // Example: "ab" then a zero gives i 2, then 3, so 4 is returned.
                nerrorcode = i + 1;
            }

            return nerrorcode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static byte[] gZip(byte[] data) {
        byte[] b = null;
        if(data == null) return null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // finish writes the gzip trailer before the buffer is read; any exception leaves b
            // null.
            gzip.finish();
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception ignored) {

        }

        return b;
    }

    public static boolean isExternalStorageRemovable() {
        // Looked up by reflection; a lookup or call failure, or SDK below 9, counts as removable.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                Method method = Environment.class.getMethod("isExternalStorageRemovable", new Class[0]);
                return (Boolean)method.invoke((Object)null, new Object[0]);
            } catch (Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }

    public static File getExternalFilesDir(Context context) {
        // Built by hand as root/Android/data/package/files/; the directory is not created here.
        String dataPath = "/Android/data/" + context.getPackageName() + "/files/";
        return new File(Environment.getExternalStorageDirectory().getPath() + dataPath);
    }

    public static String str2Base64(String str) {
        return str2Base64(str,Base64.DEFAULT);
    }

    public static String str2Base64(String str,int flag) {
        byte[] data = null;
        try {
            // If encoding fails, data stays null and is passed on to encodeToString as is.
            data = str.getBytes("UTF-8");
        } catch (Exception e) {

        }
        String result = Base64.encodeToString(data, flag);
        return result;
    }

    public static String base642Str(String str){
        byte[] data = null;
        try {
            data = Base64.decode(str,Base64.DEFAULT);
        } catch (Exception e) {

        }
        // Stays null when decoding failed or the bytes could not be turned into a string.
        String result = null;
        try {
            result = new String(data,"UTF-8");
        }catch (Exception e){

        }
        return result;
    }

    public synchronized static String formatUTC(long utcTime, String pattern) {
        String strDateTime = "NULL";

        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        }

        // The first pattern and the China locale build the formatter; later calls only swap its
        // pattern.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Exception e) {

            }
        } else {
            sdf.applyPattern(pattern);
        }

        // Zero or negative times mean the current time; "NULL" is returned when no formatter could
        // be made.
        if (utcTime <= 0) {
            utcTime = System.currentTimeMillis();
        }

        if (sdf != null) {
            strDateTime = sdf.format(utcTime);
        }

        return strDateTime;
    }

    public static Context getAppContext(Context ctx) {
        if (ctx == null) {
            return null;
        }

        // Falls back to the given context when it has no application context.
        Context context = ctx.getApplicationContext();
        if (context != null) {
            return context;
        }
        return ctx;
    }

    public static int smaller(int a, int b) {
        return a < b ? a : b;
    }
}
