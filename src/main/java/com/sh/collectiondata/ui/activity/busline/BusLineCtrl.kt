/*
 * Edits a bus line task's ordered station list by inserting a new type-2 station before or after a
 * given one, or by deleting one. Each insertion deletes all stored rows for taskMyId and reinserts
 * the in-memory list, so the list order is what gets persisted. A deletion removes the station's
 * row and photos, then adjusts one neighbour depending on the deleted station's currentType.
 */
package com.sh.collectiondata.ui.activity.busline

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO.BusLineTaskStationBO
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager

class BusLineCtrl {

    fun beforeAdd(station: BusLineTaskStationBO, busLineTaskVO: BusLineTaskVO) {
        val indexOf = busLineTaskVO.stations.indexOf(station)
        val bo= BusLineTaskStationBO.createBusLineTaskStationBO(busLineTaskVO,2)
        busLineTaskVO.stations.add(indexOf, bo)
        // When the anchor was already collected, its photos are dropped and it resets to
        // uncollected, while the station inserted ahead of it takes the collected flag.
        if(station.collectStatus==1){
            //该站点已采集
            PhotoDB.getInstance().deleteByStopIdMyId(station.taskStationId,station.taskMyId)
            station.collectStatus=0
            station.collTime=0

            bo.collectStatus=1
        }
        StationDBManager.deleteStations(busLineTaskVO.taskMyId)
        busLineTaskVO.stations.forEach {
            StationDBManager.insertStation(it)
        }
    }

    fun afterAdd(station: BusLineTaskStationBO, busLineTaskVO: BusLineTaskVO) {
        val indexOf = busLineTaskVO.stations.indexOf(station)
        val bo= BusLineTaskStationBO.createBusLineTaskStationBO(busLineTaskVO,2)
        busLineTaskVO.stations.add(indexOf+1,bo)
        StationDBManager.deleteStations(busLineTaskVO.taskMyId)
        busLineTaskVO.stations.forEach {
            StationDBManager.insertStation(it)
        }
    }

    fun delete(station: BusLineTaskStationBO, busLineTaskVO: BusLineTaskVO) {
        StationDBManager.deleteStation(station.taskMyId, station.taskStationId)
        PhotoDB.getInstance().deleteByStopIdMyId(station.taskStationId, station.taskMyId)
        // The station is only removed from the database, so the in-memory list still holds it and
        // myIndex±1 are its real neighbours. A -1 result skips every branch below.
        var myIndex = -1
        for (index in busLineTaskVO.stations.indices) {
            if (busLineTaskVO.stations[index].taskStationId == station.taskStationId) {
                myIndex = index
                break
            }
        }
        // Example: deleting the type-1 station at index 0 of five promotes index 1 to type 1 with
        // stationStatus 0, unless index 1 is type 3.
        if (station.currentType == 1) {
            if (myIndex > -1 && myIndex < busLineTaskVO.stations.size - 1) {
                //如果 需要删除的站点 当前类别为1，且不是最后一个，那么设置他的下一个站点属性为1
                val nextStation = busLineTaskVO.stations[myIndex + 1]
                //如果下一个站点为3，则直接返回
                if (nextStation.currentType == 3) {
                    return
                } else {
                    nextStation.currentType = 1
                    nextStation.stationStatus = 0
                }
                StationDBManager.updateStation(nextStation)
            }

        } else if (station.currentType == 3) {
            //如果 需要删除的站点 当前类别为3，则设置上一个站点属性为3
            if (myIndex > 0 && myIndex < busLineTaskVO.stations.size) {
                val preStation = busLineTaskVO.stations[myIndex - 1]
                //如果上一个站点为1，则直接返回
                if (preStation.currentType == 1) {
                    return
                }
                preStation.currentType = 3
                preStation.stationStatus = 4
                // A previous station with collectStatus 2 drops to 1 with collTime cleared, and
                // its photos are deleted after the update.
                if(preStation.collectStatus==2){
                    preStation.collectStatus=1
                    preStation.collTime=0
                }
                StationDBManager.updateStation(preStation)
                PhotoDB.getInstance().deleteByStopIdMyId(preStation.taskStationId, preStation.taskMyId)
            }

        } else if (station.currentType == 2) {
            //如果 需要删除的站点 当前类别为2，且该站点是已采状态，则删除时，将他的下一个站点设置为已采状态
            if (station.collectStatus == 1) {
                // Index 0 and the last index are excluded, so deleting those never marks a
                // neighbour collected.
                if (myIndex > 0 && myIndex < busLineTaskVO.stations.size - 1) {
                    val nextStation = busLineTaskVO.stations[myIndex + 1]
                    nextStation.collectStatus = 1
                    // Only a type-0 neighbour is retyped to 2, but any neighbour becomes
                    // collected.
                    if(nextStation.currentType==0){
                        nextStation.currentType=2
                        nextStation.stationStatus=2
                    }
                    StationDBManager.updateStation(nextStation)
                }
            }
        }
    }

}
