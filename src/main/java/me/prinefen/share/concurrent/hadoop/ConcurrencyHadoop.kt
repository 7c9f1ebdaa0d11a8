/*
 * Runs the action over the data in rounds of at most maxConcurrency elements, starting the next
 * round only after every element of the current round has reported back through onFinishOne.
 * Results are stored under each element's original index, and an empty queue ends the run through
 * onAllFinished.
 */
package me.prinefen.share.concurrent.hadoop

import android.util.Log
import java.util.LinkedList
import java.util.Queue
import kotlin.math.min

open class ConcurrencyHadoop<E, R>(
    data: List<E>?,
    action: Hadoop.IAction<E, R>,
    callback: Hadoop.IFinishCallback<R>?
) : Hadoop<E, R>(data, action, callback) {

    companion object {
        const val TAG = "ConcurrencyHadoop"
    }

    private var waitingCount = 0

    // 最大并发数, 默认的最大并发数为 Int.MAX_VALUE (无限制并发)
    var maxConcurrency = Int.MAX_VALUE

    private var cache: Queue<ElementWrapper<E>> = createWrapper(this.data)

    override fun start() {
        // Fewer elements than the limit take the superclass path; equal or more are batched, so 5
        // elements with a limit of 2 run as rounds of 2, 2 and 1.
        if ((data?.size ?: 0) < maxConcurrency) {
            super.start()
            return
        }

        onStart()
    }

    private fun onStart() {
        if (cache.isEmpty()) {
            Log.d(TAG, "onStart -> ready onAllFinished")
            super.onAllFinished()
            return
        }

        val count = min(cache.size, maxConcurrency)
        waitingCount = count
        Log.d(TAG, "即将并行处理${waitingCount}个元素")

        for (i in 0 until count) {
            val wrapper = cache.poll()
            val notifier = Hadoop.NotifierImpl<E, R>(wrapper.index, wrapper.element, this::onFinishOne)
            action.onAction(wrapper.element, notifier)
        }
    }

    private fun onFinishOne(index: Int, element: E?, result: R?) {
        var isEnd = false
        lock.lockRun {
            Log.d(TAG, "第${index}个元素已完成")
            results[index] = Pair(element, result)
            waitingCount--

            // 结束了或进入下一轮
            isEnd = waitingCount == 0
        }

        // onStart runs after the lock is released, so the next round is launched outside it.
        if (isEnd) onStart()
    }

    private fun createWrapper(data: List<E>?): Queue<ElementWrapper<E>> {
        val list = LinkedList<ElementWrapper<E>>()
        data?.forEachIndexed { index, e ->
            list.add(ElementWrapper(index, e))
        }
        return list
    }
}
