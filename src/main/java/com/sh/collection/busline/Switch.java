/*
 * Compile-time switches for encoding, mock-GPS checking, test mode, logging, the test environment
 * and database encoding; being static final booleans, any branch on them is fixed when the code is
 * built.
 */
package com.sh.collection.busline;

public class Switch {
    public static final boolean isEncoded = true;

    public static final boolean isCheckMockGps = true;
    public static final boolean isTest = false;
    public static final boolean isShowLog = true;
    public static final boolean isWriteLogToSDcard = false;
    public static final boolean isUploadLog = false;

    /**
     * 测试环境
     */
    public static final boolean isTestEnvironment = false;

    public static final boolean isEncodedDB = true;
}
