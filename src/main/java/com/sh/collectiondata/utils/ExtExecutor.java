/*
 * A ThreadPoolExecutor subclass with two presets. The no‑argument constructor builds a single
 * thread with a one‑slot queue that drops the oldest waiting task. The other constructor passes
 * caller settings through. The overridden hooks only delegate to the superclass.
 */
package com.sh.collectiondata.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExtExecutor extends ThreadPoolExecutor {
    /**
     * 空闲线程多少时间后被回收
     */
    public static final long KEEP_ALIVE_TIME = 2;

    /**
     * 构造一个默认的线程池（使用ThreadPoolExecutor.DiscardOldestPolicy拒绝策略）
     */
    public ExtExecutor() {
        // With one thread and a queue of capacity 1, at most one task waits. If task A runs and B
        // is queued, submitting C discards B, so the most recent submission wins.
        super(1, 1, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(1),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * 构造一个线程池
     *
     * @param coreThreadNum 核心线程池大小
     * @param maxThreadNum  最大线程池大小
     * @param workQueue     阻塞队列
     * @param handler       拒绝策略
     */
    public ExtExecutor(int coreThreadNum, int maxThreadNum, BlockingQueue<Runnable> workQueue,
                       RejectedExecutionHandler handler) {
        // The same KEEP_ALIVE_TIME value is read here as milliseconds, not seconds as in the
        // default constructor, so idle threads beyond the core size end after 2 ms.
        super(coreThreadNum, maxThreadNum, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, workQueue, handler);
    }

    @Override
    public void setRejectedExecutionHandler(RejectedExecutionHandler handler) {
        super.setRejectedExecutionHandler(handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }
}
