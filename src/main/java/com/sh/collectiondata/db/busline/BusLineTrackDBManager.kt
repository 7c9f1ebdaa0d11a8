/*
 * Stores a bus line task's track points in a separate table keyed by taskMyId.
 * BusLine1DBManager.insetBusLine writes them through insertTrack, deleteBusLine removes them
 * through deletePoint, and queryTrackList reads them back as objects.
 */
package com.sh.collectiondata.db.busline

import android.content.ContentValues
import android.database.Cursor
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO

object BusLineTrackDBManager {
    const val TABLE_NAME = "bus_line_track"

    const val taskMyId = "taskMyId"
    const val x = "x"
    const val y = "y"
    const val type = "type"

    /**
     * The column names referenced here are compile-time constants declared above it (a constant
     * declared below would not be initialized yet).
     */
    const val create_table = "create table if not exists $TABLE_NAME(" +
            "id integer primary key autoincrement, " +     //自增长id
            "$taskMyId text, " +         //任务唯一ID
            "$x double, " +                //X坐标
            "$y double, " +                //Y坐标
            "$type integer)"    //类型


    /**
     * Returns whatever DBHelper.insert reports. The id column is left out so SQLite assigns it.
     */
    fun insertTrack(track: BusLineTaskVO.BusLineTaskTrackBO) =
        DBHelper.insert(TABLE_NAME, ContentValues().apply {
            put(taskMyId, track.taskMyId)
            put(x, track.x)
            put(y, track.y)
            put(type, track.type)
        })

    /**
     * Returns every point for the task. With no ORDER BY the row order is not defined, and the
     * list is empty when nothing matches or the cursor is null.
     */
    fun queryTrackList(myId: String): MutableList<BusLineTaskVO.BusLineTaskTrackBO> {
        val cursor = DBHelper.query("select * from $TABLE_NAME where $taskMyId = '${myId.replace("'", "''")}'")
        val list = mutableListOf<BusLineTaskVO.BusLineTaskTrackBO>()
        cursor?.run {
            while (cursor.moveToNext()) {
                list.add(createTrack(cursor))
            }
            cursor.close()
        }
        return list
    }

    /**
     * Maps the cursor's current row back into a track point. The caller moves and closes the
     * cursor.
     */
    private fun createTrack(cursor: Cursor) =
        BusLineTaskVO.BusLineTaskTrackBO().apply {
            this.taskMyId = cursor.getString(cursor.getColumnIndex(BusLineTrackDBManager.taskMyId))
            this.x = cursor.getDouble(cursor.getColumnIndex(BusLineTrackDBManager.x))
            this.y = cursor.getDouble(cursor.getColumnIndex(BusLineTrackDBManager.y))
            this.type = cursor.getInt(cursor.getColumnIndex(BusLineTrackDBManager.type))
        }

    /**
     * Removes all points for the task. Quotes are doubled the same way as in the other queries, so
     * a given id selects the same rows everywhere.
     */
    fun deletePoint(myId: String) =
        DBHelper.delete("delete from $TABLE_NAME where $taskMyId = '${myId.replace("'", "''")}'")
}
