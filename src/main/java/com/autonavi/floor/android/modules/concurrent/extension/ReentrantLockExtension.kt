/*
 * Four extensions run a lambda while holding the lock and release it in a finally block, so the
 * lock is freed even when the lambda throws. Each lets the exception reach the caller.
 */
package com.autonavi.floor.android.modules.concurrent.extension

import java.util.concurrent.locks.ReentrantLock

/**
 * 安全执行锁代码段, 执行过程中抛出异常, 内部应捕获
 */
fun ReentrantLock.safeLockRun(runnable: () -> Unit) {
  // lock() comes before try, so unlock() only runs once the lock is actually held.
  lock()
  try {
    runnable()
  } finally {
    unlock()
  }
}

/**
 * 执行锁代码段, 执行过程中抛出异常, 外部会捕获
 */
fun ReentrantLock.lockRun(runnable: () -> Unit) {
  lock()
  try {
    runnable()
  } finally {
    unlock()
  }
}

/**
 * 安全执行锁代码段, 执行过程中抛出异常, 内部应捕获
 */
fun <Result> ReentrantLock.safeLockCall(callable: () -> Result?): Result? {
  lock()
  try {
    return callable()
  } finally {
    unlock()
  }
}

/**
 * 执行锁代码段, 执行过程中抛出异常, 外部会捕获
 */
fun <Result> ReentrantLock.lockCall(callable: () -> Result?): Result? {
  lock()
  // The try expression yields the lambda's value, and unlock runs before that value is returned.
  val result = try {
    callable()
  } finally {
    unlock()
  }
  return result
}
