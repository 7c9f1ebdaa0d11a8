/*
 * Runs queued actions one at a time, in the order added, on a single background thread that
 * enqueue starts when needed and that then takes from the deque forever.
 */
package com.sh.collectiondata.ui.fragment.action

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class actionQueue {

    private var actionThread:Thread? = null
    private var actionQueueList = LinkedBlockingDeque<() -> Unit>()

    private val lock = ReentrantLock(true)

    public fun enqueue(action: () -> Unit) {
        lock.withLock {
            actionQueueList.add(action)
            // Holding the lock stops two callers from both starting a worker. A new thread starts
            // only once the previous one has ended, for example after an action threw.
            if(actionThread == null || !actionThread!!.isAlive){
                actionCore()
            }
        }
    }

    private fun actionCore() {
        actionThread = Thread(Runnable {
            while (true) {
                // Blocks until an action is queued, keeping the worker thread alive
                val worker = actionQueueList.take()
                worker.invoke()
            }
        })
        actionThread?.start()
    }
}
