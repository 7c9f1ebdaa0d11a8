/*
 * Steps of a Workflow chain each pass their return value on as the next step's params; the three
 * empty subinterfaces only tag where a step runs.
 */
package com.prinefen.thread.workflow;

/**
 * Workflow 中的一个任务：接收上一个任务的结果，返回交给下一个任务的参数。
 */
public interface IAction {

    Object run(Object params);

    /**
     * 在主线程中运行的任务
     */
    interface IMainThreadAction extends IAction {
    }

    /**
     * 在串行队列中运行的任务
     */
    interface ISerialQueueAction extends IAction {
    }

    /**
     * 在并发队列中运行的任务
     */
    interface IConcurrentQueueAction extends IAction {
    }
}
