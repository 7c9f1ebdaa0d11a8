package me.prinefen.share.concurrent.hadoop

/**
 * 元素包装
 */
data class ElementWrapper<E>(val index: Int,
                             val element: E?)
