/*
 * Returning a LogicResult lets syncExecute pass it back as its own return value; the router sets
 * no handler on sync logic, so mark calls here are dropped.
 */
package com.prinefen.router.logic;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 同步逻辑：run() 在调用者的线程中运行并直接返回结果。
 */
public abstract class BaseSyncLogic extends AbstractLogic {

    @Override
    public void setParams(@NonNull Map<Object, Object> params) {
        super.setParams(params);
    }

    public abstract LogicResult run();
}
