/*
 * Guards a private HashMap with one ReentrantLock so each operation runs while holding it. Every
 * other method goes through lockRun or lockCall, which take the lock and hand the map to a block.
 */
package me.prinefen.share.concurrent.lock

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LockMap<K, V> {
    private val implMap: HashMap<K, V>
    private val lock: ReentrantLock

    constructor(): this(HashMap<K,V>())
    /**
     * Entries are copied into a new map, so later changes to the passed map do not show here.
     */
    constructor(entries: Map<K, V>)
    {
        this.implMap = hashMapOf()
        this.lock = ReentrantLock()
        implMap.putAll(entries)
    }

    fun lockRun(action: (MutableMap<K, V>) -> Unit) {
        this.lock.withLock {
            action(this.implMap)
        }
    }

    fun <ResultType> lockCall(action: (MutableMap<K, V>) -> ResultType): ResultType
    {
        this.lock.withLock {
            // Because withLock is inline, this return leaves lockCall directly, and the lock is
            // still released on the way out.
            return action(this.implMap)
        }
    }

    fun lockPut(key: K, value: V)
    {
        this.lockRun { map ->
            map[key] = value
        }
    }

    fun lockGet(key: K): V?
    {
        return this.lockCall { map ->
            map[key]
        }
    }

    fun lockRemove(key: K)
    {
        this.lockRun { map ->
            map.remove(key)
        }
    }

    fun lockForEach(action: (Map.Entry<K, V>) -> Unit)
    {
        this.lockRun { map ->
            for (entry in map)
                action(entry)
        }
    }

    fun removeAll()
    {
        this.lockRun { map -> map.clear() }
    }

    fun getImpl() : Map<K, V>
    {
        return this.lockCall { map ->
            HashMap(map)
        }
    }

    fun containsKey(key: K): Boolean{
        return this.lockCall { map ->
            map.containsKey(key)
        }
    }

}
