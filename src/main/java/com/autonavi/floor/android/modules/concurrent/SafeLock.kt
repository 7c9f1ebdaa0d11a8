/*
 * Open base class whose protected ReentrantLock subclasses share; lockRun and lockCall run a
 * lambda under it and unlock in finally, even when the lambda throws.
 */
package com.autonavi.floor.android.modules.concurrent

import java.util.concurrent.locks.ReentrantLock

open class SafeLock {
    protected val lock = ReentrantLock()

    fun lockRun(action: () -> Unit) {
        lock.lock()
        try {
            action()
        } finally {
            lock.unlock()
        }
    }

    fun <ResultType> lockCall(action: () -> ResultType): ResultType {
        lock.lock()
        try {
            return action()
        } finally {
            lock.unlock()
        }
    }
}
