/*
 * Saves bus line tasks to a SQLite table through DBHelper and reads them back. toContentValues
 * maps a BusLineTaskVO's fields to columns, and createBusLine maps a cursor row back to a
 * BusLineTaskVO. Rows are found by taskMyId. On insert, the line's stations and track points are
 * also written through StationDBManager and BusLineTrackDBManager, each tagged with the same
 * taskMyId. Delete removes those child rows and the PhotoDB entries as well. Every query is built
 * by string interpolation, with each single quote doubled.
 */
package com.sh.collectiondata.db.busline

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.GsonUtils
import com.google.gson.reflect.TypeToken
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO

object BusLine1DBManager {

    const val BUS_LINE1_TABLE = "busline1"
    /**
     * Each constant below is used both as a SQL column name and as the key in toContentValues and
     * createBusLine. Renaming one changes what is read and written.
     */
    const val taskLineId = "taskLineId"
    const val taskMyId = "taskMyId"
    const val userName = "userName"
    const val city = "city"
    const val length = "length"
    const val isWhole = "isWhole"
    const val adcode = "adcode"
    const val status = "status"

    const val lineId = "lineId"
    const val firstStation = "firstStation"
    const val lastStation = "lastStation"

    const val lineName = "lineName"
    const val lineKeyName = "lineKeyName"
    const val frontStation = "frontStation"
    const val terminalStation = "terminalStation"


    const val timeStatus = "timeStatus"
    const val timeType = "timeType"
    const val startTime = "startTime"
    const val endTime = "endTime"
    const val boardLocationFeatureType = "boardLocationFeatureType"
    const val tips = "tips"
    const val fareStatus = "fareStatus"
    const val fareType = "fareType"
    const val farePrice = "farePrice"
    const val price = "price"
    const val addPrice = "addPrice"

    const val offlineType = "offlineType"
    const val remark = "remark"
    const val task_status = "task_status"
    const val mess = "mess"

    /**
     * The id column is an autoincrement key. Lookups go by taskMyId, which has no unique
     * constraint, so one taskMyId can match more than one row.
     */
    const val CREATE_BUS_LINE1_TABLE =
        "create table if not exists $BUS_LINE1_TABLE(id integer primary key autoincrement, " +
                "$taskLineId text, $taskMyId text, $userName text, $city text, $length double, " +
                "$isWhole integer, $adcode text, $status integer, $lineId text, $lineName text, " +
                "$lineKeyName text, $frontStation text, $terminalStation text, $timeStatus integer, " +
                "$timeType integer, $startTime integer, $endTime integer, $addPrice double, " +
                "$tips text, $farePrice double,$fareStatus integer, $fareType integer, " +
                "$price double, $offlineType integer, $remark text, " +
                "$boardLocationFeatureType text, $task_status integer, $mess text)"

    /**
     * Returns the first row whose taskMyId matches, or null if the cursor is null or empty.
     * Doubling quotes turns a'b into 'a''b'. The cursor is closed on both paths.
     */
    fun queryBusLine(myId: String): BusLineTaskVO? {
        val cursor = DBHelper.query("select * from $BUS_LINE1_TABLE where $taskMyId = '${myId.replace("'", "''")}'")
        if (cursor != null) {
            if (cursor.moveToNext()) {
                val lineTask = createBusLine(cursor)
                cursor.close()
                return lineTask
            }
            cursor.close()
        }
        return null
    }

    fun queryBusLineByStatus(name: String, status: Int): BusLineTaskVO? {
        // The status is an Int, so it goes into the SQL unquoted. With no ORDER BY, which matching
        // row comes first is not defined.
        val cursor = DBHelper.query("select * from $BUS_LINE1_TABLE where $userName = '${name.replace("'", "''")}' and $task_status = $status")
        if (cursor != null) {
            if (cursor.moveToNext()) {
                val lineTask = createBusLine(cursor)
                cursor.close()
                return lineTask
            }
            cursor.close()
        }
        return null
    }

    /**
     * Returns every row for the user. The list is empty, not null, when nothing matches or the
     * cursor is null.
     */
    fun queryBusLineByUserName(name: String): MutableList<BusLineTaskVO> {
        val list = mutableListOf<BusLineTaskVO>()
        val cursor = DBHelper.query("select * from $BUS_LINE1_TABLE where $userName = '${name.replace("'", "''")}'")
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(createBusLine(cursor))
            }
            cursor.close()
        }
        return list
    }


    /**
     * Overwrites every mapped column of the rows matching the task's taskMyId. If taskMyId is
     * null, interpolation writes the text null into the clause, so it matches 'null'. The result
     * is whatever DBHelper.update reports.
     */
    fun updateBusLine(busline: BusLineTaskVO) =
        DBHelper.update(BUS_LINE1_TABLE, toContentValues(busline), "$taskMyId = '${busline.taskMyId?.replace("'", "''")}'", null)

    /**
     * Changes only task_status and mess and leaves all other columns as they were.
     */
    fun updateBusLineStatus(myId: String, status: Int, message: String): Boolean {
        val contentValues = ContentValues().apply {
            put(task_status, status)
            put(mess, message)
        }
        return DBHelper.update(BUS_LINE1_TABLE, contentValues, "$taskMyId = '${myId.replace("'", "''")}'", null)
    }

    fun insetBusLine(busline: BusLineTaskVO): Boolean {
        // userInfo!! throws if no user info is available, before anything is written. The userName
        // set here is what queryBusLineByUserName and queryBusLineByStatus filter on.
        val userInfo = ConApplication.getUserInfo()
        busline.userName = userInfo!!.userName
        if (busline.stations != null && busline.stations!!.size > 0) {
            var frontStation = ""
            var terminalStation = ""
            // Each station is tagged with the line's taskMyId so it can be found and deleted
            // together with the line.
            busline.stations!!.forEach {
                it.taskMyId = busline.taskMyId
                // stationStatus comes from type: 1 gives 0, 2 gives 2 and 3 gives 4. Any other
                // type keeps its existing stationStatus.
                it.currentType = it.type
                if (it.type ==1) it.stationStatus =0
                if (it.type ==2) it.stationStatus =2
                if (it.type ==3) it.stationStatus =4
                // stationNum 0 and 999 get fixed names and isAdd 1. The loops below skip both
                // numbers when picking the end stations.
                if (it.stationNum==0) {
                    it.stationName="线路实际首站"
                    it.isAdd=1
                }
                if (it.stationNum==999) {
                    it.stationName = "线路实际末站"
                    it.isAdd=1
                }
                // Stations without a board get an empty BusLineTaskBoardBO before they are stored.
                if (it.board ==null) {
                    it.board = BusLineTaskVO.BusLineTaskBoardBO()
                }
                StationDBManager.insertStation(it)
            }

            //创建起点终点
            for (station in busline.stations!!) {
                // firstStation is the name of the first station whose number is neither 0 nor 999.
                // For numbers [0, 1, 2, 3, 999] it is station 1. If every station is 0 or 999, it
                // stays an empty string.
                if (station.stationNum==0 || station.stationNum==999) continue
                frontStation = station.stationName
                break
            }
            // Walks backwards for the same rule. For [0, 1, 2, 3, 999] lastStation is station 3.
            for ( i in busline.stations!!.size-1 downTo 0) {
                if (busline.stations!![i].stationNum==999 || busline.stations!![i].stationNum==0) continue
                terminalStation = busline.stations!![i].stationName
                break
            }
            busline.apply {
                this.firstStation = frontStation
                this.lastStation = terminalStation

            }
        } else {
            // With no stations and an empty lineId, only a single station numbered 0 is inserted,
            // built from busline with argument 1. The line's first and last station fields are
            // left unchanged.
            if (TextUtils.isEmpty(busline.lineId)) {
                val station = ArrayList<BusLineTaskVO.BusLineTaskStationBO>()
                val s = BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(busline, 1)
                s.stationName = "线路实际首站"
                s.stationNum = 0
                station.add(s)
                StationDBManager.insertStation(s)
            }
        }
        // Track points are stored under the same taskMyId, which deleteBusLine relies on to remove
        // them.
        if (busline.tracks != null) {
            busline.tracks!!.forEach {
                it.taskMyId = busline.taskMyId
                BusLineTrackDBManager.insertTrack(it)
            }
        }
        // The line row is written last, after its stations and tracks. The return value reflects
        // only this insert.
        val contentValues = toContentValues(busline)
        return DBHelper.insert(BUS_LINE1_TABLE, contentValues)
    }

    /**
     * Deletes the line rows, then the stations, track points and photos that share the id. It
     * returns true no matter what the deletes report.
     */
    fun deleteBusLine(myId: String): Boolean {
        DBHelper.delete("delete from $BUS_LINE1_TABLE where $taskMyId = '${myId.replace("'", "''")}'")
        StationDBManager.deleteStations(myId)
        BusLineTrackDBManager.deletePoint(myId)
        PhotoDB.getInstance().deleteByMyId(myId)
        return true
    }


    /**
     * The id column is never set here, so SQLite assigns it on insert.
     */
    private fun toContentValues(task: BusLineTaskVO): ContentValues {
        val contentVal = ContentValues()
        contentVal.put(taskLineId, task.taskLineId)
        contentVal.put(taskMyId, task.taskMyId)
        contentVal.put(userName, task.userName)
        contentVal.put(city, task.city)
        contentVal.put(adcode, task.adcode)
        contentVal.put(status, task.status)

        contentVal.put(lineId, task.lineId)
        contentVal.put(lineName, task.lineName)
        contentVal.put(lineKeyName, task.lineKeyName)
        contentVal.put(frontStation, task.frontStation)
        contentVal.put(terminalStation, task.terminalStation)
        contentVal.put(length, task.length)
        contentVal.put(isWhole, task.isWhole)
        contentVal.put(tips, task.tips)
        contentVal.put(timeStatus, task.timeStatus)
        contentVal.put(timeType, task.timeType)
        contentVal.put(startTime, task.startTime)
        contentVal.put(endTime, task.endTime)
        contentVal.put(fareStatus, task.fareStatus)
        contentVal.put(fareType, task.fareType)
        contentVal.put(farePrice, task.farePrice)
        contentVal.put(price, task.price)
        contentVal.put(addPrice, task.addPrice)
        contentVal.put(offlineType, task.offlineType)
        contentVal.put(remark, task.remark)
        contentVal.put(task_status, task.task_status)
        contentVal.put(mess, task.mess)
        contentVal.put(firstStation, task.firstStation)
        contentVal.put(lastStation, task.lastStation)
        // The list is stored as JSON text, and createBusLine parses it back.
        contentVal.put(boardLocationFeatureType, GsonUtils.toJson(task.boardLocationFeatureType))
        return contentVal
    }


    /**
     * Reads the row the cursor currently points at and looks up each column by name. The caller
     * moves and closes the cursor.
     */
    private fun createBusLine(cursor: Cursor): BusLineTaskVO {
        val task = BusLineTaskVO()
        task.taskLineId = cursor.getString(cursor.getColumnIndex(taskLineId))
        task.taskMyId = cursor.getString(cursor.getColumnIndex(taskMyId))
        task.userName = cursor.getString(cursor.getColumnIndex(userName))
        task.city = cursor.getString(cursor.getColumnIndex(city))
        task.adcode = cursor.getString(cursor.getColumnIndex(adcode))
        task.status = cursor.getInt(cursor.getColumnIndex(status))

        task.lineId = cursor.getString(cursor.getColumnIndex(lineId))
        task.lineName = cursor.getString(cursor.getColumnIndex(lineName))
        task.lineKeyName = cursor.getString(cursor.getColumnIndex(lineKeyName))
        task.frontStation = cursor.getString(cursor.getColumnIndex(frontStation))
        task.terminalStation = cursor.getString(cursor.getColumnIndex(terminalStation))
        task.length = cursor.getDouble(cursor.getColumnIndex(length))
        task.isWhole = cursor.getInt(cursor.getColumnIndex(isWhole))
        task.tips = cursor.getString(cursor.getColumnIndex(tips))
        task.timeStatus = cursor.getInt(cursor.getColumnIndex(timeStatus))
        task.timeType = cursor.getInt(cursor.getColumnIndex(timeType))
        task.startTime = cursor.getLong(cursor.getColumnIndex(startTime))
        task.endTime = cursor.getLong(cursor.getColumnIndex(endTime))
        task.fareStatus = cursor.getInt(cursor.getColumnIndex(fareStatus))
        task.fareType = cursor.getInt(cursor.getColumnIndex(fareType))
        task.farePrice = cursor.getString(cursor.getColumnIndex(farePrice))
        task.price = cursor.getDouble(cursor.getColumnIndex(price))
        task.offlineType = cursor.getInt(cursor.getColumnIndex(offlineType))
        task.addPrice = cursor.getDouble(cursor.getColumnIndex(addPrice))
        task.remark = cursor.getString(cursor.getColumnIndex(remark))

        task.task_status = cursor.getInt(cursor.getColumnIndex(task_status))
        task.mess = cursor.getString(cursor.getColumnIndex(mess))
        task.firstStation = cursor.getString(cursor.getColumnIndex(firstStation))
        task.lastStation = cursor.getString(cursor.getColumnIndex(lastStation))
        val str = cursor.getString(cursor.getColumnIndex(boardLocationFeatureType))
        // A null column gives an empty list rather than null, so readers can iterate without a
        // null check.
        task.boardLocationFeatureType = if (str == null) mutableListOf() else GsonUtils.fromJson<MutableList<String>>(
            str,
            object : TypeToken<List<String>>() {}.type
        )
        return task
    }
}
