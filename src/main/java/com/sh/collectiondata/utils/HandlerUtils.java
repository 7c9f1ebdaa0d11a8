/*
 * Posts a what code and an optional payload to an Android Handler through a Message taken from the
 * handler's pool.
 */
package com.sh.collectiondata.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 向Handler发送消息: from any thread, handled on the handler's thread.
 */
public class HandlerUtils {

    public static void sengMsgToHandler(Handler handler, int what) {
        // The payload is null here, so the receiver gets only what.
        sengMsgToHandler(handler, what, null);
    }

    public static void sengMsgToHandler(Handler handler, int what, Object obj) {
        // A null handler turns the call into a no-op.
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(what, obj);
        handler.sendMessage(message);
    }
}
