/*
 * Lazily creates one shared AQuery on the first call, bound to the Context that first caller
 * passes, and returns that same instance to every later caller.
 */
package com.sh.collectiondata.utils;

import android.content.Context;

import com.androidquery.AQuery;

public class AqueryUtil {
    private static AQuery aQuery;

    public static AQuery getInstance(Context context) {
        if (aQuery == null) {
            synchronized (AQuery.class) {
                if (aQuery == null) {
                    aQuery = new AQuery(context);
                }
            }
        }
        return aQuery;
    }
}
