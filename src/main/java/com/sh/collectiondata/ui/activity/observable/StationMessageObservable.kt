/*
 * Shared Observable returned by getStationMessageObservable, created on the first call and kept in
 * lineObservable. postStationChange sets the changed flag so that notifyObservers delivers its
 * argument to observers.
 */
package com.sh.collectiondata.ui.activity.observable

import java.util.Observable

class StationMessageObservable : Observable() {

    fun postStationChange(s: Any) {
        this.setChanged();
        this.notifyObservers(s)
    }

    companion object {
        var lineObservable: StationMessageObservable? = null

        fun getStationMessageObservable(): StationMessageObservable {
            if (lineObservable == null) {
                lineObservable = StationMessageObservable()
            }
            return lineObservable!!
        }
    }
}
