/*
 * Holds closures until notifyReady is called, then runs them in the order they were queued; after
 * that, enqueue runs each new closure at once unless an interceptor vetoes it. A fair
 * ReentrantLock guards both paths, so other threads wait while closures run, and a closure that
 * calls enqueue during the drain runs immediately on the same thread.
 */
package me.prinefen.share.concurrent

import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * 缓存一些操作，以便在需要的时机执行
 * 这些操作为：
 *     1. 当一些 lateinit 的元素需要在某些事件之后才能调用 ready函数，而不想用 if 判断时，可以采用此方法
 *     调用 notifyReady (代码块若抛出异常则会丢失，在下一次的 ready事件无法执行此块异常操作，此问题至少在目前来看不是一个大问题；若你需要解决此问题，则需要将 emmit 机制采用观察者模式)
 */
open class ActionsCache {

    private val lock = ReentrantLock(true)
    private var isReady = false
    private val actions = LinkedBlockingQueue<() -> Unit>()
    private val interceptors: MutableList<() -> Boolean> = LinkedList()

    fun enqueue(action: () -> Unit) {
        lock.lock()
        // Example: A and B enqueued before notifyReady run in that order when it is called; C
        // enqueued afterwards runs here, or is dropped if any interceptor returns true.
        if (isReady) {
            try {
                // 当满足拦截器预处理条件时，不执行
                var assignFlag = false
                for (interceptor in interceptors) {
                    if (interceptor()) {
                        assignFlag = true
                        break
                    }
                }
                if (!assignFlag)
                    action()
                return
            } finally {
                lock.unlock()
            }
        }

        actions.add(action)
        lock.unlock()
    }

    /**
     * 准备好之后，使用者进行调用这里，将所有缓存事件通知给外部观察者
     */
    fun notifyReady() {
        lock.lock()
        try {
            isReady = true
            // Queued closures are not passed through the interceptors; only those enqueued after
            // readiness are.
            var action = actions.poll()
            while (action != null) {
                action()
                action = actions.poll()
            }
        } finally {
            lock.unlock()
        }
    }

    fun addInterceptor(interceptor: () -> Boolean) {
        interceptors.add(interceptor)
    }
}
