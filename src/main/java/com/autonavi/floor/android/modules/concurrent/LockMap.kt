/*
 * Guards a HashMap with a ReentrantLock the same way: lockRun and lockCall lock, run a lambda on
 * the map and unlock in finally, and the put, get, remove, clear, forEach and containsKey helpers
 * go through them. getImpl returns the backing map itself without locking.
 */
package com.autonavi.floor.android.modules.concurrent

import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

class LockMap<K, V> {
    private val lock = ReentrantLock()
    private val impl: HashMap<K, V>

    constructor() {
        impl = HashMap()
    }

    constructor(entries: Map<K, V>) {
        impl = HashMap(entries)
    }

    fun lockRun(action: (MutableMap<K, V>) -> Unit) {
        lock.lock()
        try {
            action(impl)
        } finally {
            lock.unlock()
        }
    }

    fun <ResultType> lockCall(action: (MutableMap<K, V>) -> ResultType): ResultType {
        lock.lock()
        try {
            return action(impl)
        } finally {
            lock.unlock()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun lockPut(key: K?, value: V?) {
        // The casts to K and V are unchecked, so a null key or value is passed to the map as it
        // is; HashMap accepts null keys and values.
        lockRun { it[key as K] = value as V }
    }

    fun lockGet(key: K): V? {
        return lockCall { it[key] }
    }

    fun lockRemove(key: K?) {
        lockRun { it.remove(key) }
    }

    fun lockForEach(action: (Map.Entry<K, V>) -> Unit) {
        lockRun { it.entries.forEach { action(it) } }
    }

    fun removeAll() {
        lockRun { impl.clear() }
    }

    fun getImpl(): Map<K, V> = impl

    fun containsKey(key: K?): Boolean {
        return lockCall { it.containsKey(key) }
    }
}
