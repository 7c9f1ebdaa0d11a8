/*
 * Keeps live Activity instances in a shared list in insertion order. Every access locks on the
 * list, and readers get a copy.
 */
package com.autonavi.floor.android.modules.kassadin

import android.app.Activity
import java.util.LinkedList

object ActivityStack {

  private val activities = LinkedList<Activity>()

  @JvmStatic
  fun add(activity: Activity) {
    synchronized(activities) {
      activities.add(activity)
    }
  }

  @JvmStatic
  fun remove(activity: Activity) {
    synchronized(activities) {
      // LinkedList.remove drops only the first matching entry.
      activities.remove(activity)
    }
  }

  @JvmStatic
  fun copyActivities(): List<Activity> {
    synchronized(activities) {
      // The copy can be iterated after the lock is released.
      return ArrayList(activities)
    }
  }


}
