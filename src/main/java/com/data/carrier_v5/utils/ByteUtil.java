package com.data.carrier_v5.utils;

import java.io.DataOutputStream;
import java.io.IOException;

public class ByteUtil {
    /**
     * A null or empty string writes only a zero length. Bytes use the platform default charset.
     */
    public static void writeString(DataOutputStream dos, String str, Class<?> cls) throws IOException {
        byte[] data = (str == null || str.length() <= 0) ? null : str.getBytes();
        writeBytesWithLength(dos, data, cls);
    }

    /**
     * Prefix width follows cls: 1 byte for Byte, 2 for Short, 8 for Long, otherwise 4. Byte and
     * Short keep only the low 8 or 16 bits of the length, so 300 bytes with Byte writes 44.
     */
    public static void writeBytesWithLength(DataOutputStream dos, byte[] data, Class<?> cls) throws IOException {
        int len = (data == null || data.length <= 0) ? 0 : data.length;
        if (cls == Byte.TYPE || cls == Byte.class) {
            dos.writeByte(len);
        } else if (cls == Short.TYPE || cls == Short.class) {
            dos.writeShort(len);
        } else if (cls == Long.TYPE || cls == Long.class) {
            dos.writeLong(len);
        } else {
            dos.writeInt(len);
        }
        if (len > 0) {
            dos.write(data);
        }
    }
}
