// Stand-in for the JPush push SDK: no push service is reached; the broadcast names the app's receiver matches.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * init connects to nothing. A push reaches the app as a broadcast with one of the ACTION_* names
 * below and the EXTRA_* values (sent by whoever stands in for the push server, e.g. a test);
 * the names are this stand-in's own. setTags keeps the tags on the device and reports success.
 */
public final class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final Set<String> tags = new LinkedHashSet<String>();

    private JPushInterface() {
    }

    /**
     * The argument is ignored here. In the JPush SDK it turns the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        final Set<String> kept;
        synchronized (tags) {
            tags.clear();
            if (newTags != null) {
                tags.addAll(newTags);
            }
            kept = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, kept);
                }
            });
        }
    }

    /**
     * Does nothing here, while the JPush SDK reports the opened notification to its statistics
     * service.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
    }
}
