/*
 * Adapts a plain lambda to a BroadcastReceiver and also acts as a lifecycle observer, so that the
 * registration helpers can hand it both to LocalBroadcastManager and to a Lifecycle. onReceive
 * logs the broadcast and forwards it, and the destroy event removes the receiver.
 */
package com.autonavi.floor.android.kotlin.extension

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

class BroadcastReceiverWrapper(
    private val owner: Context,
    private val onReceiveHandler: (Context?, Intent?) -> Unit
) : BroadcastReceiver(), LifecycleObserver {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("Broad...receiverWrapper", "收到广播事件！")
        onReceiveHandler(context, intent)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onOwnerDestroy() {
        Log.i("Broad...receiverWrapper", "即将 unregister")
        // Unregisters through the manager obtained from owner, the same context the helpers used
        // to register it, so that the receiver stops getting broadcasts after the owner is
        // destroyed.
        LocalBroadcastManager.getInstance(owner).unregisterReceiver(this)
    }
}
