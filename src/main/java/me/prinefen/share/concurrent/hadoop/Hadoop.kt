/*
 * Fans a list of elements out to one action call each and gathers their results into one list
 * ordered like the input. start hands every element to IAction.onAction together with its own
 * INotifier, and the action reports back through notifyFinish, which stores the result under the
 * shared lock in results. When the number of stored indexes reaches data.size, onAllFinished
 * copies the values in index order and passes them to IFinishCallback. The class starts no threads
 * itself, so actions may finish synchronously or on other threads.
 */
package me.prinefen.share.concurrent.hadoop

import android.util.Log
import java.util.TreeMap
import me.prinefen.share.concurrent.lock.SafeLock

/**
 * 当要将n个任务，分派给j个线程，再等待所有线程完成，返回总结果时，就是本类
 */
open class Hadoop<ElementType, ResultType>(
  protected val data: List<ElementType>?,
  protected val action: IAction<ElementType, ResultType>,
  protected var callback: IFinishCallback<ResultType>?
) {
  val extra by lazy {
    HashMap<String, Any>()
  }

  protected val lock = SafeLock()

  /**
   * Keyed by element index, and TreeMap iterates keys in ascending order, so if index 2 finishes
   * before 0 and 1 the callback still receives [r0, r1, r2].
   */
  protected val results = TreeMap<Int, Pair<ElementType?, ResultType?>>()

  open fun start() {
    Log.d("Hadoop", "=================")
    Log.d("Hadoop", "Hadoop 开始")
    Log.d("Hadoop", "元素数量：${data?.size}")
    Log.d("Hadoop", "=================")

    // With no elements no notifier would ever report, so the callback is called at once with an
    // empty list.
    if (data == null || data.isEmpty()) {
      callback?.onFinished(mutableListOf())
      return
    }

    data.forEachIndexed { index, element ->
      val notifierImpl = NotifierImpl<ElementType, ResultType>(index, element) { eIndex: Int, e: ElementType?, r: ResultType? ->
        onFinishOne(eIndex, e, r)
      }
      action.onAction(element, notifierImpl)
    }
  }

  private fun onFinishOne(index: Int, element: ElementType?, result: ResultType?) {
    // the completion check runs under the lock, the final callback outside of it
    var isAllFinished = false
    lock.lockRun {
      results[index] = element to result
      if (data != null && results.size == data.size) {
        isAllFinished = true
      }
    }
    if (isAllFinished) {
      Log.i("Hadoop", "ready onAllFinished")
      onAllFinished()
    }
  }

  protected fun onAllFinished() {
    Log.i("Hadoop", "onAllFinished")
    if (callback == null) {
      return
    }
    // Values are copied while holding the lock, so the callback receives its own list rather than
    // a view of results.
    val rs = ArrayList<ResultType?>(results.size)
    lock.lockRun {
      results.forEach {
        rs.add(it.value.second)
      }
    }

    callback?.onFinished(rs)
  }

  protected class NotifierImpl<Element, Result>(val index: Int,
                                                private val element: Element?,
                                                val onFinish: ((index: Int, element: Element?, result: Result?) -> Unit))
    : INotifier<Result> {

    private var handled = false

    override fun notifyFinish(result: Result?) {
      // Each notifier reports at most once, and a second call throws.
      if (handled) {
        throw IllegalStateException("这个组件已经被处理过了")
      }
      onFinish(index, element, result)
      handled = true
    }

  }

  interface IAction<Element, R> {
    fun onAction(e: Element?, notifier: INotifier<R>)
  }

  interface INotifier<Result> {
    fun notifyFinish(result: Result?)
  }

  interface IFinishCallback<Result> {
    fun onFinished(results: List<Result?>)
  }

  companion object {
    fun <Element, Result> createAction(action: (Element?, INotifier<Result>) -> Unit): IAction<Element, Result> {
      return object : IAction<Element, Result> {
        override fun onAction(e: Element?, notifier: INotifier<Result>) {
          action(e, notifier)
        }
      }
    }

    fun <Result> createFinishCallback(callback: (List<Result?>) -> Unit): IFinishCallback<Result> {
      return object : IFinishCallback<Result> {
        override fun onFinished(results: List<Result?>) {
          callback(results)
        }
      }
    }
  }
}
