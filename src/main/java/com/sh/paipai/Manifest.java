/*
 * Builds the JPush message permission name from the application id.
 */
package com.sh.paipai;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = BuildConfig.APPLICATION_ID+".permission.JPUSH_MESSAGE";
    }
}
