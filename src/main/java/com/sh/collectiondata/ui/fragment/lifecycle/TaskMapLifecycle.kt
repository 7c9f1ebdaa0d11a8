/*
 * Declares a lifecycle observer with no handler methods, so it reacts to no lifecycle events.
 */
package com.sh.collectiondata.ui.fragment.lifecycle

import android.arch.lifecycle.LifecycleObserver

class TaskMapLifecycle: LifecycleObserver {
}
