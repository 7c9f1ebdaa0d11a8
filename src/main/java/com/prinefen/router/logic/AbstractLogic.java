/*
 * Base for a named logic that LogicRouter builds fresh for each call. Params arrive through
 * setParams, and shouldRun decides whether the run happens at all. The subclass hands out its
 * result through the mark methods, which wrap it in a LogicResult and post it to the main thread
 * for the handler the router attached. Once tryStop has been called, or when no handler was set,
 * every marked result is dropped.
 */
package com.prinefen.router.logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinefen.thread.dispatcher.ThreadDispatcher;

import java.util.Map;

/**
 * 逻辑的基类。LogicRouter 每次调用都新建一个实例，先 setParams，shouldRun 为 true 时才运行。
 */
public abstract class AbstractLogic {

    private ILogicHandler mHandler;
    /**
     * volatile because tryStop may be called from a different thread than the one that runs the
     * logic and calls markResult.
     */
    private volatile boolean mStopped;

    public void setParams(@NonNull Map<Object, Object> params) {
    }

    /**
     * 返回 false 时逻辑不运行，也不回调。
     */
    public boolean shouldRun() {
        return true;
    }

    /**
     * 停止后，逻辑再标记的结果不再交给 handler。
     */
    public void tryStop() {
        mStopped = true;
    }

    void setHandler(@Nullable ILogicHandler handler) {
        mHandler = handler;
    }

    protected void markSuccess(Object data) {
        markResult(LogicResult.CODE_SUCCESS, data, "");
    }

    protected void markFailure(Object data) {
        // A String data doubles as the message; any other data gets an empty message.
        markResult(LogicResult.CODE_FAILURE, data, data instanceof String ? (String) data : "");
    }

    protected void markResult(int code, Object data) {
        markResult(code, data, data instanceof String ? (String) data : "");
    }

    protected void markResult(int code, Object data, String msg) {
        // The handler is read once into a final local so the posted Runnable delivers to the
        // handler seen at marking time.
        final ILogicHandler handler = mHandler;
        if (handler == null || mStopped) {
            return;
        }
        final LogicResult result = new LogicResult(code, data, msg);
        ThreadDispatcher.mainThread(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(result);
            }
        });
    }
}
