/*
 * Pairs an integer kind code with a payload typed only as Any and a boolean flag that starts out
 * true. The companion constants supply the kind codes, so whoever reads an item must cast
 * pointGroup according to type.
 */
package com.sh.collectiondata.bean

data class PointTaskBase(
    var type: Int,
    var pointGroup: Any,
    var isArrowDown: Boolean = true
) {
    /**
     * The codes are not contiguous: 1 and 9 through 17 are not defined, so code must not treat
     * type as a dense index.
     */
    companion object {
        const val POINT_TITLE = 0
        const val POINT_TASK_INFO = 2
        const val POINT_TASK_ALL = 3
        const val POINT_TASK_REMARK = 4
        const val POINT_TASK_STATION = 5
        const val POINT_TASK_FOUND_NEW_STATION = 6
        const val POINT_TASK_NEW_STATION = 7
        const val POINT_TASK_SUBMIT = 8

        const val TASK_ALL_ZXCLZ = 18
        const val TASK_ALL_NXCLZ = 19
        const val TASK_ALL_ZBHJ = 20
        const val POINT_TASK_STATION_ZZZMZ = 21
        const val POINT_TASK_STATION_ZZFMZ = 22
        const val POINT_TASK_STATION_QTZM = 23
        const val POINT_TASK_STATION_QTXX = 24
        const val POINT_TASK_LINE = 25
        const val POINT_TASK_NEW_LINE = 26
        const val POINT_TASK_LINE_PIC = 27
        const val POINT_TASK_LINE_ADD = 28
        const val POINT_TASK_STATION_DZZP = 29
        const val POINT_TASK_STATION_QRCODE = 30
    }
}
