/*
 * Flattens the given files and folders into one ordered list of files with matching entry names,
 * walking folders depth-first. It then writes that list into a ZIP stream one entry at a time. A
 * folder becomes an entry ending in "/" and comes before its contents. Entry names are unique
 * because collect skips a repeated name. The listener, if any, hears a percentage after each
 * entry.
 */
package com.sh.busstationcollection.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders into one archive: each listed file at the top level, each listed folder
 * under its own name with everything below it.
 */
public class ZipUtil {

    public interface ZipListener {
        /** Percent of the files written so far. */
        void zipProgress(int progress);
    }

    public static void zipFiles(List<File> files, File zipFile, ZipListener listener) throws IOException {
        List<File> all = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (File f : files) {
            // Each root keeps only its own name, so two roots with the same name collide and the
            // later one is skipped.
            collect(f, f.getName(), all, names);
        }
        byte[] buf = new byte[8192];
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (int i = 0; i < all.size(); i++) {
                File f = all.get(i);
                if (f.isDirectory()) {
                    // The trailing slash marks a directory entry, which carries no data.
                    zos.putNextEntry(new ZipEntry(names.get(i) + "/"));
                } else {
                    zos.putNextEntry(new ZipEntry(names.get(i)));
                    InputStream in = new FileInputStream(f);
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            zos.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
                zos.closeEntry();
                if (listener != null) {
                    // Counts entries, not bytes: with 3 entries it reports 33, 66 and 100; with no
                    // entries it is never called and the archive is empty.
                    listener.zipProgress((i + 1) * 100 / all.size());
                }
            }
        } finally {
            zos.close();
        }
    }

    private static void collect(File f, String name, List<File> all, List<String> names) {
        // a folder given twice (UploadDocumentsActivity passes the photo root twice) is zipped once
        if (!f.exists() || names.contains(name)) {
            return;
        }
        all.add(f);
        names.add(name);
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                collect(c, name + "/" + c.getName(), all, names);
            }
        }
    }
}
