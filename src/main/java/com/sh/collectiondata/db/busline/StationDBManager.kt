/*
 * Stores bus-line task stations in a local SQLite table through DBHelper, with each row found by
 * the pair taskMyId and taskStationId. toContentValues flattens a station and its nested board
 * into columns for insert and update. createStation rebuilds both objects from a cursor row for
 * the query methods. The board's locationFeature list is kept as JSON text, written with GsonUtils
 * and parsed back, and a null list becomes an empty one on both sides. String arguments pass
 * through quote before they are put into the SQL text, and the column-name constants at the end
 * are shared by both mappings.
 */
package com.sh.collectiondata.db.busline

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

import com.autonavi.paipai.common.utils.GsonUtils
import com.google.gson.reflect.TypeToken
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO

object StationDBManager {
    const val STATION1_TABLE: String = "station1"
    /**
     * Table definition; the autoincrement id is never read or written by this object, so rows are
     * located only by taskMyId and taskStationId. The mapping methods address these columns
     * through the constants at the end.
     */
    const val CREATE_STATION1_TABLE: String =
        (("create table if not exists " + STATION1_TABLE) +
              "(id integer primary key autoincrement, ") +
              "stationId text, " +
              "taskStationId text, " +
              "taskMyId text, " +
              "stationName text, " +
              "isAdd integer, " +
              "stationType text, " +
              "originalType text, " +
              "stationStatus text, " +
              "x double, " +
              "y double, " +
              "stationNum integer, " +
              "board_status integer, " +
              "taskBoardId text, " +
              "boardId text, " +
              "board_name text, " +
              "tips text," +
              "locationFeature text, " +
              "line_status integer, " +
              "station_remark text, " +
              "collectStatus integer, " +
              "adcode text," +
              "early_type integer, " +
              "early_station text, " +
              "exception_type integer, " +
              "collTime integer)"


    /**
     * Adds one row built by toContentValues; this method does not check for an existing row with
     * the same taskMyId and taskStationId before inserting.
     */
    fun insertStation(station: BusLineTaskVO.BusLineTaskStationBO): Boolean {
        return DBHelper.insert(STATION1_TABLE, toContentValues(station))
    }

    /**
     * Returns the first row that matches both ids. It returns null when the cursor is null or has
     * no row. Each id goes through quote, so a quote character inside an id stays part of the
     * literal.
     */
    fun queryStation(myId: String, taskStationId1: String): BusLineTaskVO.BusLineTaskStationBO? {
        val cursor = DBHelper.query("select * from " + STATION1_TABLE + " where taskMyId = " + quote(myId) + " and taskStationId = " + quote(taskStationId1))
        if (cursor != null) {
            if (cursor.moveToNext()) {
                return createStation(cursor)
            }
            cursor.close()
        }
        return null
    }

    /**
     * Rewrites every mapped column of the rows that match the station's own taskMyId and
     * taskStationId. Those two fields select the target row and are written back unchanged.
     * whereArgs is null because the values are already escaped into the clause.
     */
    fun updateStation(station: BusLineTaskVO.BusLineTaskStationBO): Boolean {
        return DBHelper.update(
            STATION1_TABLE, toContentValues(station), "taskMyId = " + quote(station.taskMyId) + " and taskStationId = " + quote(station.taskStationId)
            , null
        )
    }

    /**
     * Finds the station that follows taskStationId in queryStationList's result, which has no
     * ORDER BY, so the next station is the next row in query order. Example: with ids [a, b, c], b
     * gives c, while c or an unknown id gives null. If an id appears twice, the first occurrence
     * that has a successor wins.
     */
    fun queryNextStation(taskStationId: String, myId: String): BusLineTaskVO.BusLineTaskStationBO? {
        val list = queryStationList(myId)

        for (i in list.indices) {
            if (list[i].taskStationId == taskStationId) {
                if (i < list.size - 1) {
                    return list[i + 1]
                }
            }
        }
        return null
    }
    /**
     * Loads every station of one task. It returns an empty list, never null, when the cursor is
     * null or no row matches. The column name comes from the taskMyId constant through the string
     * template.
     */
    fun queryStationList(myId: String): MutableList<BusLineTaskVO.BusLineTaskStationBO> {
        val cursor = DBHelper.query("select * from $STATION1_TABLE where $taskMyId = ${quote(myId)}")
        val list: MutableList<BusLineTaskVO.BusLineTaskStationBO> = ArrayList()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(createStation(cursor))
            }
            cursor.close()
        }
        return list
    }

    /**
     * Removes all stations of a task in one statement; deleteStation below narrows this to one
     * station by also matching taskStationId.
     */
    fun deleteStations(myId: String): Boolean {
        return DBHelper.delete("delete from " + STATION1_TABLE + " where taskMyId = " + quote(myId))
    }

    fun deleteStation(myId: String, taskStationId: String): Boolean {
        return DBHelper.delete("delete from " + STATION1_TABLE + " where taskMyId = " + quote(myId) + " and taskStationId = " + quote(taskStationId))
    }

    /**
     * Wraps the text in single quotes and doubles any quote inside it, so O'Hare becomes
     * 'O''Hare'. A null value goes through Kotlin's toString as the text null, so it matches the
     * string 'null' and not SQL NULL.
     */
    private fun quote(value: String?): String {
        return DatabaseUtils.sqlEscapeString(value.toString())
    }

    /**
     * Builds a station from the cursor's current row, so the caller must first move the cursor
     * onto a row. Each column is looked up by name, so the column order in the table does not
     * matter.
     */
    private fun createStation(cursor: Cursor): BusLineTaskVO.BusLineTaskStationBO {
        val station = BusLineTaskVO.BusLineTaskStationBO()
        station.stationId = cursor.getString(cursor.getColumnIndex(stationId))
        station.taskStationId = cursor.getString(cursor.getColumnIndex(taskStationId))
        station.taskMyId = cursor.getString(cursor.getColumnIndex(taskMyId))
        station.stationName = cursor.getString(cursor.getColumnIndex(stationName))
        station.isAdd = cursor.getInt(cursor.getColumnIndex(isAdd))
        // The stationType and originalType columns fill currentType and type, so the column names
        // differ from the field names; toContentValues writes the same pairing back.
        station.currentType = cursor.getInt(cursor.getColumnIndex(stationType))
        station.type = cursor.getInt(cursor.getColumnIndex(originalType))
        station.tips = cursor.getString(cursor.getColumnIndex(tips))
        station.stationStatus = cursor.getInt(cursor.getColumnIndex(stationStatus))
        station.x = cursor.getDouble(cursor.getColumnIndex(x))
        station.y = cursor.getDouble(cursor.getColumnIndex(y))
        station.stationNum = cursor.getInt(cursor.getColumnIndex(stationNum))

        // A new board object is created because the board's fields are stored as flat columns in
        // the same row as the station.
        station.board = BusLineTaskVO.BusLineTaskBoardBO()

        station.board.board_status = cursor.getInt(cursor.getColumnIndex(board_status))
        station.board.taskBoardId = cursor.getString(cursor.getColumnIndex(taskBoardId))
        station.board.boardId = cursor.getString(cursor.getColumnIndex(boardId))
        station.board.boardName = cursor.getString(cursor.getColumnIndex(board_name))

        // locationFeature is stored as JSON text. When the parsed value is null it is replaced by
        // an empty list, so callers can iterate board.locationFeature without a null check.
        val featureJson = cursor.getString(cursor.getColumnIndex(locationFeature))
        station.board.locationFeature = GsonUtils.fromJson<List<String>>(
            featureJson,
            object :
                TypeToken<List<String>>() {}.type
        )
        if (station.board.locationFeature == null) {
            station.board.locationFeature = ArrayList()
        }
        station.board.line_status = cursor.getInt(cursor.getColumnIndex(line_status))

        station.station_remark = cursor.getString(cursor.getColumnIndex(station_remark))
        station.early_type = cursor.getInt(cursor.getColumnIndex(early_type))
        station.early_station = cursor.getString(cursor.getColumnIndex(early_station))
        station.exception_type = cursor.getInt(cursor.getColumnIndex(exception_type))
        station.collectStatus = cursor.getInt(cursor.getColumnIndex(collectStatus))
        // collTime is read with getLong; SQLite stores integer columns in up to 64 bits, so the
        // full value survives the round trip.
        station.collTime = cursor.getLong(cursor.getColumnIndex(collTime))
        station.adcode = cursor.getString(cursor.getColumnIndex(adcode))
        station.subtype = cursor.getInt(cursor.getColumnIndex(subtype))

        return station
    }

    /**
     * Flattens the station and its board into one ContentValues keyed by the column constants.
     * Insert and update both use it, so they write the same set of columns. station.board is
     * dereferenced without a null check.
     */
    private fun toContentValues(station: BusLineTaskVO.BusLineTaskStationBO): ContentValues {
        val values = ContentValues()

        values.put(stationId, station.stationId)
        values.put(taskStationId, station.taskStationId)
        values.put(taskMyId, station.taskMyId)
        values.put(stationName, station.stationName)
        values.put(isAdd, station.isAdd)
        values.put(stationType, station.currentType)
        values.put(originalType, station.type)
        values.put(tips, station.tips)
        values.put(stationStatus, station.stationStatus)
        values.put(x, station.x)
        values.put(y, station.y)
        values.put(stationNum, station.stationNum)
        values.put(board_status, station.board.board_status)
        values.put(taskBoardId, station.board.taskBoardId)
        values.put(boardId, station.board.boardId)
        values.put(board_name, station.board.boardName)

        // The null list is replaced on the caller's station object itself, not only in the stored
        // value, so the stored text is the JSON of an empty list.
        if (station.board.locationFeature == null) {
            station.board.locationFeature = ArrayList()
        }
        values.put(locationFeature, GsonUtils.toJson(station.board.locationFeature))
        values.put(line_status, station.board.line_status)
        values.put(station_remark, station.station_remark)
        values.put(early_type, station.early_type)
        values.put(early_station, station.early_station)
        values.put(exception_type, station.exception_type)
        values.put(collectStatus, station.collectStatus)
        values.put(collTime, station.collTime)
        values.put(adcode, station.adcode)
        values.put(subtype, station.subtype)

        return values
    }

    /**
     * Column names shared by the table definition, createStation and toContentValues; renaming one
     * here also changes the column these methods expect in the table.
     */
    const val stationId: String = "stationId"
    const val taskStationId: String = "taskStationId"
    const val taskMyId: String = "taskMyId"
    const val stationName: String = "stationName"
    const val isAdd: String = "isAdd"
    const val stationType: String = "stationType"
    const val originalType: String = "originalType"
    const val tips: String = "tips"
    const val stationStatus: String = "stationStatus"
    const val x: String = "x"
    const val y: String = "y"
    const val stationNum: String = "stationNum"
    const val board_status: String = "board_status"
    const val taskBoardId: String = "taskBoardId"
    const val boardId: String = "boardId"
    const val board_name: String = "board_name"
    const val locationFeature: String = "locationFeature"
    const val line_status: String = "line_status"
    const val collectStatus: String = "collectStatus"
    const val adcode: String = "adcode"
    const val collTime: String = "collTime"
    const val station_remark: String = "station_remark"
    const val early_type = "early_type"
    const val early_station = "early_station"
    const val exception_type = "exception_type"
    const val subtype = "subtype"
}
