/*
 * Contract for running Runnables on the main thread, a serial queue or a concurrent queue, for
 * removing pending ones from each, and for shutting down, where destroyNow must return a non-null
 * list.
 */
package com.prinefen.thread.dispatcher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 线程调度器：主线程、串行队列、并发队列。
 */
public interface IThreadDispatcher {

    void runOnMainThread(@Nullable Runnable runnable);

    void postOnMainThread(Runnable runnable);

    void runOnSerialQueue(@Nullable Runnable runnable);

    void runOnConcurrentQueue(@Nullable Runnable runnable);

    void removeFromMainThread(Runnable runnable);

    void removeFromSerialQueue(Runnable runnable);

    void removeFromConcurrentQueue(Runnable runnable);

    @NonNull
    List<Runnable> destroyNow();

    int getMaximumPoolSize();
}
