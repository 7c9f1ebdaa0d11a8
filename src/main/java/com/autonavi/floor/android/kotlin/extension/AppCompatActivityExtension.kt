/*
 * Registers a local broadcast handler for an activity's lifetime. The handler is wrapped in
 * BroadcastReceiverWrapper and registered with LocalBroadcastManager, and the wrapper is added as
 * a lifecycle observer so that it unregisters itself on ON_DESTROY. The action-string overload
 * builds a single-action filter.
 */
package com.autonavi.floor.android.kotlin.extension

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity

fun AppCompatActivity.registerLocalBroadcast(
    filter: IntentFilter,
    onReceiveHandler: (Context?, Intent?) -> Unit
) {
    /* 注册事件接受器 */
    val receiverWrapper = BroadcastReceiverWrapper(this, onReceiveHandler)
    /* 注册广播接收器 */
    LocalBroadcastManager.getInstance(this).registerReceiver(receiverWrapper, filter)
    /* 注册并管理生命周期 */
    lifecycle.addObserver(receiverWrapper)
}

fun AppCompatActivity.registerLocalBroadcast(
    action: String,
    onReceiveHandler: (Context?, Intent?) -> Unit
) {
    /* 注册事件广播 */
    registerLocalBroadcast(IntentFilter(action), onReceiveHandler)
}
