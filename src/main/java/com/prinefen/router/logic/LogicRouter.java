/*
 * Keeps a static name-to-class table guarded by its own lock. On each call, createLogic looks up
 * the name, instantiates the class reflectively and passes in the params. asynExecute attaches the
 * handler before queuing, so a result marked during the run can reach it. syncExecute attaches
 * none and returns run()'s result itself.
 */
package com.prinefen.router.logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinefen.thread.dispatcher.ThreadDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字调用逻辑。名字与逻辑类的对应表由 {@link #registerLogic(Map)} 登记（应用启动时登记 AptLogicMap.map()）。
 * 每次调用都新建一个逻辑实例：异步逻辑在并发队列中运行，结果在主线程交给 {@link ILogicHandler}；
 * 同步逻辑在调用者的线程中运行并直接返回结果。
 */
public final class LogicRouter {

    private static final Map<String, Class<? extends AbstractLogic>> sLogicMap = new HashMap<>();

    private LogicRouter() {
    }

    public static void registerLogic(@NonNull Map<String, Class<? extends AbstractLogic>> map) {
        synchronized (sLogicMap) {
            sLogicMap.putAll(map);
        }
    }

    public static <T> void asynExecute(@NonNull String name, @NonNull Map<T, ?> params) {
        asynExecute(name, params, null);
    }

    public static <T> void asynExecute(@NonNull String name, @NonNull Map<T, ?> params,
                                       @Nullable ILogicHandler handler) {
        // The cast throws ClassCastException if the name belongs to a sync logic, so the call
        // fails on the caller's thread before anything is queued.
        final BaseAsynLogic logic = (BaseAsynLogic) createLogic(name, params);
        logic.setHandler(handler);
        ThreadDispatcher.concurrentQueue(new Runnable() {
            @Override
            public void run() {
                // shouldRun is checked on the worker thread; when it returns false the handler
                // never hears back.
                if (logic.shouldRun()) {
                    logic.run();
                }
            }
        });
    }

    @Nullable
    public static LogicResult syncExecute(@NonNull String name, @NonNull Map params) {
        BaseSyncLogic logic = (BaseSyncLogic) createLogic(name, params);
        if (!logic.shouldRun()) {
            return null;
        }
        return logic.run();
    }

    @SuppressWarnings("unchecked")
    private static AbstractLogic createLogic(String name, Map params) {
        Class<? extends AbstractLogic> cls;
        synchronized (sLogicMap) {
            cls = sLogicMap.get(name);
        }
        if (cls == null) {
            throw new IllegalArgumentException("没有登记名为 [" + name + "] 的逻辑");
        }
        AbstractLogic logic;
        try {
            // newInstance needs an accessible no-argument constructor; without one, the checked
            // failure is rethrown as IllegalStateException naming the logic.
            logic = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("无法创建逻辑 [" + name + "]", e);
        }
        logic.setParams((Map<Object, Object>) params);
        return logic;
    }
}
