/*
 * Guards a LinkedList with a ReentrantLock: lockRun and lockCall lock, pass the list to a lambda
 * and unlock in finally, and the add, remove and forEach helpers go through lockRun. The lock is
 * reentrant, so a lambda may call these methods again on the same thread.
 */
package com.autonavi.floor.android.modules.concurrent

import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

class LockList<E>  {
    private val lock= ReentrantLock()
    private val impl: LinkedList<E>

    constructor() {
        impl = LinkedList()
    }

    constructor(elements: Collection<E>) {
        impl = LinkedList(elements)
    }

    fun lockRun(action: (LinkedList<E>) -> Unit) {
        lock.lock()
        try {
            action(impl)
        } finally {
            lock.unlock()
        }
    }

    fun <ResultType> lockCall(action: (LinkedList<E>) -> ResultType): ResultType {
        lock.lock()
        try {
            return action(impl)
        } finally {
            lock.unlock()
        }
    }

    fun lockAdd(element: E) {
        lockRun { it.add(element) }
    }

    fun lockRemove(element: E) {
        lockRun { it.remove(element) }
    }

    fun lockRemoveAt(index: Int) {
        // A bad index throws from removeAt, yet the finally in lockRun still unlocks.
        lockRun { it.removeAt(index) }
    }

    fun lockForEach(action: (E) -> Unit) {
        lockRun { it.forEach { action(it) } }
    }

    /**
     * Hands back the backing list itself, without taking the lock.
     */
    fun getImpl(): List<E> = impl
}

fun <E> LockList<E>?.copyAsList(): List<E> {
    if (this == null) {
        return mutableListOf<E>()
    } else {
        return this.lockCall { it.toMutableList() }
    }
}
