/*
 * Shared Observable, created on the first getter call, that pushes any object to its observers.
 * setChanged comes before each notify because notifyObservers skips delivery unless the changed
 * flag is set.
 */
package com.sh.collectiondata.ui.activity.observable

import java.util.Observable

class LineMessageObservable : Observable() {

    fun postLineChange(s: Any) {
        this.setChanged();
        this.notifyObservers(s)
    }

    companion object {
        var lineObservable: LineMessageObservable? = null

        fun getLineMessageObservable(): LineMessageObservable {
            if (lineObservable == null) {
                lineObservable = LineMessageObservable()
            }
            return lineObservable!!
        }
    }
}
