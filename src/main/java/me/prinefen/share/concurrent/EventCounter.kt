/*
 * Fires onZero once, on the first done call that leaves no outstanding tags.
 */
package me.prinefen.share.concurrent

/**
 * 事件计数器，计数出来的结果悉数归零时回调 onZero
 *
 * 只计数只能做一次，下次需要用的时候再重新创建一个
 */
class EventCounter(tags: Array<String>, var onZero: () -> Unit) {

    private var callbackExecuted = false
    private val tagMap = mutableMapOf<String, Boolean>()

    init {
        tags.forEach {
            tagMap[it] = true
        }
    }

    fun done(tag: String) = synchronized(this) {
        // Unknown or repeated tags change nothing, and with an empty tag array the first done call
        // fires onZero.
        tagMap.remove(tag)
        if (tagMap.isEmpty() && !callbackExecuted) {
            callbackExecuted = true
            onZero()
        }
    }
}
