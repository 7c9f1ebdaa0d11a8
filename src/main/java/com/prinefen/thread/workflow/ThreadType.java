/*
 * The three places a step can run, matching IAction's three marker interfaces.
 */
package com.prinefen.thread.workflow;

/**
 * Workflow 中一个任务所在的线程
 */
public enum ThreadType {
    MAIN_THREAD,
    SERIAL_QUEUE,
    CONCURRENT_QUEUE
}
