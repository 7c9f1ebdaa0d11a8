/*
 * Computes the CRC32 of a file's contents, reading it in 20 KB chunks, and returns the checksum as
 * a decimal string.
 */
package com.autonavi.paipai.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

public class CRC {

    public static String getCRC32(String fullName) {
        CRC32 crc = new CRC32();
        int cnt = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(fullName));
            byte[] buffer = new byte[20480];

            while ((cnt = fis.read(buffer)) != -1) {
                // Only cnt bytes are fed in, because the last read can fill just part of the
                // buffer.
                crc.update(buffer, 0, cnt);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If the file is missing or a read fails, the checksum covers only the bytes read so far,
        // so a file that cannot be opened gives "0".
        return "" + crc.getValue();
    }
}
