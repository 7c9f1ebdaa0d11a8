/*
 * Base class giving subclasses one shared ReentrantLock and two helpers that run a block while
 * holding it, discarding or returning the block's result.
 */
package me.prinefen.share.concurrent.lock

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class SafeLock{

    protected val lock: ReentrantLock = ReentrantLock()

    fun lockRun(action: () -> Unit) {
        this.lock.withLock {
            action()
        }
    }

    fun <ResultType> lockCall(action: () -> ResultType): ResultType
    {
        this.lock.withLock {
            return action()
        }
    }

}
