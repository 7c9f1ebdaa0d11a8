/*
 * Groups views in a HashSet so their visibility can be switched together. Null arguments are
 * skipped, and a view added twice is kept once. forEach visits views in hash order, not in
 * insertion order.
 */
package com.autonavi.floor.android.ui.wrapper

import android.view.View

class ViewCollection {

    private val mElements = HashSet<View>()

    fun add(vararg views: View?) {
        for (view in views) {
            if (view != null) mElements.add(view)
        }
    }

    fun remove(view: View?) {
        mElements.remove(view)
    }

    fun allGone() {
        forEach { it.visibility = View.GONE }
    }

    fun allVisible() {
        forEach { it.visibility = View.VISIBLE }
    }

    fun forEach(action: (View) -> Unit) {
        for (view in mElements) {
            action.invoke(view)
        }
    }

}
