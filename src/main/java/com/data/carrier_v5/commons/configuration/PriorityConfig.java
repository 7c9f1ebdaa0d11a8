/*
 * Ranks the current process against other processes by process name, so competing collectors can
 * decide which one keeps running. The constructor reads this process's name from
 * /proc/<pid>/cmdline and converts it to one of three levels. The comparison methods then test
 * another process's level, obtained from processNameTransformPriority, against that stored level.
 * isValid reports whether a non-empty name was read.
 */
package com.data.carrier_v5.commons.configuration;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PriorityConfig {
    private static final int LOW_PRIORITY = 0;
    private static final int SAME_PRIORITY = 1;
    private static final int HIGH_PRIORITY = 2;

    private String mMyProcessName;
    private int mMyPriority;

    private String[] flpNlpPackageName = {"com.amap.android.ams",
            "com.amap.android.location", "android.htc.china.location.service",
            "com.android.htc.china.location.service"};

    public PriorityConfig() {
        mMyProcessName = getProcessName();
        mMyPriority = processNameTransformPriority(mMyProcessName);
    }

    public boolean isValid() {
        return mMyProcessName != null && !"".equals(mMyProcessName);
    }

    public String getMyProcessName() {
        return mMyProcessName;
    }

    public boolean isHighPriority(int targetPriority) {
        return targetPriority > mMyPriority;
    }

    public boolean isLowPriority(int targetPriority) {
        return targetPriority < mMyPriority;
    }

    public boolean isSamePriority(int targetPriority) {
        return targetPriority == mMyPriority;
    }

    public boolean isSelf(String targetProcessName) {
        return targetProcessName.equals(mMyProcessName);
    }

    /**
     * Matching is by substring, so a name with a suffix after a listed package still ranks high.
     * The listed names are checked first, so a name containing both a listed name and the service
     * name gets HIGH_PRIORITY.
     */
    public int processNameTransformPriority(String targetProcessName) {
        for (String mFlpNlpPackageName : flpNlpPackageName) {
            if (targetProcessName.contains(mFlpNlpPackageName)) {
                return HIGH_PRIORITY;
            }
        }
        if (targetProcessName.contains("com.amap.api.service.AMapService")) {
            return SAME_PRIORITY;
        }
        return LOW_PRIORITY;
    }

    public String getProcessName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid()
                            + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            // cmdline holds NUL-separated arguments. Reading stops at the first NUL byte (read
            // returns 0) or at end of file (-1), leaving only the process name. ISO-8859-1 maps
            // each byte to exactly one char.
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening or reading the file threw an IOException.
        return null;
    }
}
