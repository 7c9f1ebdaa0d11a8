/*
 * Detects root access and caches the result. On first use, isSystemRooted checks for marker files
 * listed in a string resource. Only if none is found does it scan /system/app for app names listed
 * in another resource. The first result is kept in sCacheResult. The static getters read that
 * cache, and clearRootCheckResult forces the next call to check again. Shell commands run through
 * executeCommand, which refuses any command containing a blocked substring.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.sh.paipai.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RootCheckUtils {

    public static final boolean IS_CHECK_ROOT = true;
    public static int serviceRootStatus = 0;

    public static boolean getRootStatus(){
        // False until isSystemRooted has cached a result.
        return sCacheResult!=null?sCacheResult.rooted:false;
    }
    private RootCheckUtils() {
    }

    private static RootCheckResult sCacheResult;

    /**
     * Runs the checks only once per cache lifetime. When no application context exists yet, it
     * returns a fresh not‑rooted result without caching it, so a later call retries.
     */
    public static RootCheckResult isSystemRooted() {
        if (sCacheResult == null) {
            if(ConApplication.getContext() == null){
                return new RootCheckResult();
            }
            sCacheResult = isRootFileExit(ConApplication.getContext());
            if (!sCacheResult.rooted){
                sCacheResult = checkSystemAppIncludeRootApp(ConApplication.getContext());
            }
        }
        return sCacheResult;
    }

    /**
     * 检测系统中是否存在异常文件，文件列表来自资源配置
     *
     * @return
     */
    private static RootCheckResult isRootFileExit(Context context) {
        // The resource holds space‑separated absolute paths. An empty value means nothing to
        // check.
        String fileCheck = context.getString(R.string.system_file_check);
        if (TextUtils.isEmpty(fileCheck)) {
            return new RootCheckResult();
        }
        String[] fileCheckLists = fileCheck.split(" ");
        for (String item : fileCheckLists) {
            File file = new File(item);
            // Lists the file's parent directory. A path containing a blocked substring makes
            // executeCommand return null, so that item is skipped.
            List<String> result = executeCommand(String.format("ls %s | grep %s", file.getParent(), file.getName()));
            if (result != null && result.size() > 0) {
                for (String line : result) {
                    // Requires an exact line match so that names merely containing the target,
                    // which grep would also pass, are not counted.
                    if (line.equals(file.getName())) {
                        return new RootCheckResult(String.format("存在文件%s", item));
                    }
                }
            }
        }
        return new RootCheckResult();
    }

    /**
     * 采用id命令的方式，判断当前uid是否为root
     *
     * @return
     */
    private static RootCheckResult trySomeCommand() {
        // Flags root when a line of the id output starts with "uid" and mentions "root" in any
        // case.
        List<String> result = executeCommand("id");
        if (result != null && result.size() > 0) {
            for (String line : result) {
                if (line.startsWith("uid") && line.toLowerCase().contains("root")) {
                    return new RootCheckResult("we use id command check the uid is root.");
                }
            }
        }
        return new RootCheckResult();
    }
    /**
     * Matches the first whole "build.tags=" line; it needs a newline before it, so a line at the
     * very start of the file is not matched.
     */
    private static final Pattern PATTERN = Pattern.compile("\\n.*build.tags=.*\\n");
    private static final String STRING_TEST_KEYS = "test-keys";

    private static RootCheckResult checkBuildProp() {
        String buildProp = "/system/build.prop";
        File file = new File(buildProp);
        if (file.exists()) {
            FileInputStream fis = null;
            byte[] data = null;
            try {
                fis = new FileInputStream(buildProp);
                // Sizes the buffer from available() and relies on one read to fill it.
                data = new byte[fis.available()];
                if (fis.read(data) != -1) {
                    String buildProperties = new String(data);
                    Matcher m = null;
                    if (PATTERN != null) {
                        m = PATTERN.matcher(buildProperties);
                    }
                    if (m != null && m.find()) {
                        // Only that one matched line is tested for the test‑keys tag; other lines
                        // are ignored.
                        if (buildProperties.substring(m.start(), m.end()).contains(STRING_TEST_KEYS)) {
                            return new RootCheckResult("The android is used Android Open Source Project.");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new RootCheckResult();
    }

    /**
     * 检测/system/app下是否存在资源配置中列出的应用
     *
     * @return 检测结果，存在时包含原因
     */
    private static RootCheckResult checkSystemAppIncludeRootApp(Context context) {
        final String apps = context.getString(R.string.system_app_check);
        // A missing list is reported as rooted, with its own reason.
        if (apps == null) {
            return new RootCheckResult("获取应用列表异常");
        }
        String[] appNames = apps.split(" ");
        List<String> result = executeCommand(String.format("ls /system/app/"));
        if (result != null && result.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String line : result) {
                sb.append(line).append(" ");
            }
            // Joins all listing lines with spaces so each configured name can be matched as a
            // substring across the whole listing.
            String tempApp = sb.toString();
            for (String checkItem : appNames) {
                // Only the listing is lowercased, so a configured name with uppercase letters can
                // never match.
                if (tempApp.toLowerCase().contains(checkItem)) {
                    return new RootCheckResult(String.format("system/app下存在%s应用", checkItem));
                }
            }
        }
        return new RootCheckResult();
    }

    /**
     * Does nothing before the first cached check, so a mock flag set earlier is lost.
     */
    public static void setMockStatus(boolean isMock){
        if(sCacheResult != null){
            sCacheResult.mocked = isMock;
        }
    }
    public static boolean getMockStatus(){
        if(sCacheResult != null){
            return sCacheResult.mocked;
        }
        return false;
    }
    public static String getsRootedReason(){
        if(sCacheResult != null){
            return sCacheResult.rootedReason;
        }
        return "";
    }

    /**
     * Makes sure the cache is filled, then returns true exactly when root was detected.
     */
    public static boolean allowAction() {
        isSystemRooted();
        return getRootStatus();
    }

    public final static class CommandCheck {
        // "|", "&", "||", "&&", ";" 等字符正常人是不会使用的
        public static final String[] COMMAND_BLACK_LIST = new String[]{";", "|", "||", "&&", "&",
                "RM", "rm", "CP", "cp", "LS", "ls", "netstat", "DEL", "del"};
        //同上，去掉 ls 和 | ，供 root 文件检测使用
        public static final String[] COMMAND_BLACK_LIST2 = new String[]{";", "||", "&&", "&",
                "RM", "rm", "CP", "cp", "netstat", "DEL", "del"};
    }

    /**
     * Returns null when the command contains a blocked substring or cannot be started. Otherwise
     * it returns the stdout lines read so far, which may be incomplete if reading fails.
     */
    private static ArrayList<String> executeCommand(String command) {
        ArrayList<String> strings = new ArrayList<String>();
        Process process = null;
        try {
            for (String item : CommandCheck.COMMAND_BLACK_LIST2) {
                if (command.contains(item)) {
                    return null;
                }
            }
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader osRes = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            for (; ; ) {
                String line = osRes.readLine();
                if (line == null) {
                    break;
                }
                strings.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * rooted becomes true only through the reason constructor. mocked is a separate flag set from
     * outside.
     */
    public final static class RootCheckResult {
        private boolean rooted = false;
        public boolean mocked = false;
        private String rootedReason;

        public RootCheckResult() {
        }

        public RootCheckResult(String rootedReason) {
            rooted = true;
            this.rootedReason = rootedReason;
        }
    }

    /**
     * Drops the cache, including any mock flag, so the next isSystemRooted call runs the checks
     * again.
     */
    public static void clearRootCheckResult(){
        if (sCacheResult != null) {
            sCacheResult = null;
        }
    }
}
