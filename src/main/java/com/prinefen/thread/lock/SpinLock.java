/*
 * Spins on an atomic reference until the calling thread swaps itself in as holder; the static
 * helpers skip the call when given no lock.
 */
package com.prinefen.thread.lock;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicReference;

public class SpinLock {

    private AtomicReference<Thread> holder = new AtomicReference<>();

    public void lock() {
        Thread thread = Thread.currentThread();
        while (!this.holder.compareAndSet(null, thread)) {
        }
    }

    public void unlock() {
        // The holder is cleared only when the caller holds the lock; from any other thread this
        // leaves the state unchanged.
        this.holder.compareAndSet(Thread.currentThread(), null);
    }

    public static void safeLock(@Nullable SpinLock lock) {
        if (lock != null) {
            lock.lock();
        }
    }

    public static void safeUnlock(@Nullable SpinLock lock) {
        if (lock != null) {
            lock.unlock();
        }
    }
}
