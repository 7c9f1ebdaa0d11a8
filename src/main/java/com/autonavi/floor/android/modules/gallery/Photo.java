/*
 * Value object that names one image source as a string, plus an int tag telling how to read that
 * string, with a helper that turns raw strings into photos.
 */
package com.autonavi.floor.android.modules.gallery;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Photo {
    @IntDef(flag = true, open = true, value = {
            SOURCE_TYPE_FILE_PATH,
            SOURCE_TYPE_FILE_URI,
            SOURCE_TYPE_URL,
            SOURCE_TYPE_RESOURCE_ID
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceType {
    }

    // 源类型
    // ============================
    public static final int SOURCE_TYPE_FILE_PATH = 1;
    public static final int SOURCE_TYPE_FILE_URI = 2;
    public static final int SOURCE_TYPE_URL = 3;
    public static final int SOURCE_TYPE_RESOURCE_ID = 4;
    // ============================

    public @SourceType
    int type;
    public String source;

    public Photo(String source) {
        // Plain strings default to SOURCE_TYPE_FILE_URI.
        type = SOURCE_TYPE_FILE_URI;
        this.source = source;
    }

    public Photo(int type, String source) {
        this.type = type;
        this.source = source;
    }

    public static List<Photo> photos(@Nullable Collection<String> sources) {
        // Null or empty input yields a new empty list rather than null. Otherwise each string
        // becomes a FILE_URI photo in an ArrayList sized to the input.
        if (sources == null || sources.isEmpty()) {
            return new LinkedList<>();
        }
        List<Photo> result = new ArrayList<>(sources.size());
        for (String s : sources) {
            result.add(new Photo(s));
        }
        return result;
    }
}
