/*
 * Copies a LockList's elements into a new list while holding its lock, and a null receiver yields
 * an empty list.
 */
@file:JvmName("LockListKt")

package me.prinefen.share.concurrent.lock

/**
 * 注意，这里只复制，返回自身的内部包装的list
 * 而不是复制自身
 */
fun <E> LockList<E>?.copyAsList(): MutableList<E> {

  if (this == null) {
    return mutableListOf()
  }

  val dest = mutableListOf<E>()
  lockRun { dest.addAll(it) }
  return dest
}
