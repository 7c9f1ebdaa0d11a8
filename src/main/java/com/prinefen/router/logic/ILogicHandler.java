/*
 * Callback that AbstractLogic.markResult posts each kept result to, through
 * ThreadDispatcher.mainThread.
 */
package com.prinefen.router.logic;

import android.support.annotation.NonNull;

/**
 * 接收逻辑的结果，在主线程中回调。
 */
public interface ILogicHandler {
    void onResponse(@NonNull LogicResult result);
}
