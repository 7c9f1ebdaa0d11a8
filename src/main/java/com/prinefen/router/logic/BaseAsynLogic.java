/*
 * Async kind of logic: run() returns nothing, so its only way out is the mark methods, which reach
 * the handler that asynExecute set before queuing.
 */
package com.prinefen.router.logic;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 异步逻辑：run() 在工作线程中运行，结果通过 markSuccess / markFailure / markResult 交出。
 */
public abstract class BaseAsynLogic extends AbstractLogic {

    @Override
    public void setParams(@NonNull Map<Object, Object> params) {
        super.setParams(params);
    }

    public abstract void run();
}
