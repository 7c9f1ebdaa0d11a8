/*
 * Wraps a LinkedList so each access runs while holding one ReentrantLock. lockCall also returns
 * the action's value, and the lockAdd-style helpers are single list operations under that same
 * lock.
 */
package me.prinefen.share.concurrent.lock

import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

class LockList<E> {
  private val lock = ReentrantLock()
  private val list: LinkedList<E>

  constructor() {
    list = LinkedList<E>()
  }

  constructor(elements: Collection<E>) {
    list = LinkedList<E>(elements)
  }

  /**
   * The lock is reentrant, so an action may call the other lock methods on this instance without
   * blocking itself.
   */
  fun lockRun(action: (LinkedList<E>) -> Unit) {
    lock.lock()
    try {
      action(list)
    } finally {
      lock.unlock()
    }
  }

  fun <ResultType> lockCall(action: (LinkedList<E>) -> ResultType): ResultType {
    lock.lock()
    try {
      return action(list);
    } finally {
      lock.unlock();
    }
  }


  fun lockAdd(element: E) {
    lockRun {
      it.add(element);
    }
  }

  fun lockRemove(element: E) {
    lockRun {
      it.remove(element);
    }
  }

  fun lockRemoveAt(index: Int) {
    lockRun {
      it.removeAt(index);
    }
  }

  fun lockForEach(action: (E) -> Unit) {
    lockRun {
      it.forEach(action);
    }
  }



  /**
   * 注意，这里返回是非线程安全的
   */
  fun getImpl(): MutableList<E> = list
}
