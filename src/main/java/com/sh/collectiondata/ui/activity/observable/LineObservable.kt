/*
 * Shared Observable created on the first getLineObervable call. postLineChange sets the changed
 * flag so that notifyObservers delivers the object to the registered observers.
 */
package com.sh.collectiondata.ui.activity.observable

import java.util.Observable

class LineObservable : Observable() {

    fun postLineChange(s: Any) {
        this.setChanged();
        this.notifyObservers(s)
    }

    companion object {
        var lineObservable: LineObservable? = null

        fun getLineObervable(): LineObservable {
            if (lineObservable == null) {
                lineObservable = LineObservable()
            }
            return lineObservable!!
        }
    }
}
