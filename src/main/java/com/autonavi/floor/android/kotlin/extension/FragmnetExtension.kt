/*
 * The Fragment counterpart of the activity registration helpers: it registers with the host
 * activity's context but observes the fragment's own lifecycle.
 */
package com.autonavi.floor.android.kotlin.extension

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager

fun Fragment.registerLocalBroadcast(
    filter: IntentFilter,
    onReceiveHandler: (Context?, Intent?) -> Unit
) {
    // A fragment that is not attached has no activity, so the call quietly registers nothing.
    val activity = this.activity ?: return
    /* 注册事件接受器 */
    val receiverWrapper = BroadcastReceiverWrapper(activity, onReceiveHandler)
    /* 注册广播接收器 */
    LocalBroadcastManager.getInstance(activity).registerReceiver(receiverWrapper, filter)
    /* 注册并管理生命周期 */
    lifecycle.addObserver(receiverWrapper)
}

fun Fragment.registerLocalBroadcast(
    action: String,
    onReceiveHandler: (Context?, Intent?) -> Unit
) {
    /* 注册事件广播 */
    registerLocalBroadcast(IntentFilter(action), onReceiveHandler)
}
