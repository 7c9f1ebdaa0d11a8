/*
 * Covariant override: run must return one Map.Entry, so each parallel step contributes at most one
 * key.
 */
package com.prinefen.thread.workflow;

import java.util.Map;

/**
 * 并行任务：返回的键值对汇总到一个 Map 中交给下一个任务，返回 null 时不汇总。
 */
public interface IHadoopAction extends IAction {

    @Override
    Map.Entry<String, Object> run(Object params);
}
