/*
 * Opens and upgrades the SQLite database that holds stop tasks, stop boards, photos and related
 * tables, stored at a fixed path under the app's root directory. One helper instance comes from a
 * lazily built holder class. openDatabase and closeDatabase share one static SQLiteDatabase behind
 * a reference count, so each caller must pair an open with a close. A fresh install builds every
 * table in onCreate. An older install walks onUpgrade one version step at a time up to
 * DATABASE_VERSION, and the step from 5 rewrites existing subway tasks and their boards in place.
 */
package com.sh.collectiondata.db.station;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.utils.SubwayUpdateUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper {
    //数据库名
    public static final String DATABASE_NAME = BusStationPublicUtil.getRootDirectory() + "/database/BuslineTask.db";

    //数据库版本
    public static final int DATABASE_VERSION = 7;

    /**
     * The one connection handed to every openDatabase caller; it is opened only when the count
     * goes from 0 to 1 and closed when the count returns to 0.
     */
    private static SQLiteDatabase mDatabase;

    //打开数据库的引用计数
    private static AtomicInteger mOpenCounter = new AtomicInteger();

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 单例模式：由内部类持有实例
     */
    private static class DBHelperHolder {
        /**
         * Built the first time the holder is touched, which is the first getInstance call, so
         * ConApplication.context must already be set by then.
         */
        private static DBHelper instance = new DBHelper(ConApplication.context);
    }

    public static DBHelper getInstance() {
        // Every call has a side effect: it points DBManager.app at the application before
        // returning the helper.
        DBManager.app = (ConApplication) ConApplication.context;
        return DBHelperHolder.instance;
    }

    /**
     * 第一次打开时获取可写数据库，之后返回同一个实例
     */
    public static synchronized SQLiteDatabase openDatabase() {
        // Example: two callers open (count 1, then 2, and only the first calls
        // getWritableDatabase). The first closes (count 1, still open), then the second closes
        // (count 0, database closed). The next open reopens it.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = getInstance().getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * 最后一个使用者释放时关闭数据库
     */
    public static synchronized void closeDatabase() {
        // Each close must match an earlier open by the same caller; one caller closing twice would
        // bring the count to zero and close the connection while another caller still uses it.
        if (mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet and is never followed by onUpgrade,
        // so the DBManager create statements must already produce the full current schema,
        // including every column that onUpgrade adds.
        Log.d("DevA", "onCreate:" + db.getVersion());
        db.setLocale(Locale.CHINA);
        db.execSQL(DBManager.createStopTaskTableSQL);
        db.execSQL(DBManager.createStopBoardTableSQL);
        db.execSQL(DBManager.createStopPhotoTableSQL);
        db.execSQL(DBManager.createErrorTableSQL);
        db.execSQL(DBManager.createTaskPKG_SQL);
        db.execSQL(DBManager.createTableDepartSQL);
        db.execSQL(DBManager.createTableStationSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库升级语句
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE stop_photo ADD COLUMN crc varchar(20)");
            oldVersion++;
        }
        if (oldVersion == 2) {
            // The task package table is first created here, so installs older than version 3 get
            // it during the upgrade.
            db.execSQL(DBManager.createTaskPKG_SQL);
            db.execSQL("ALTER TABLE stop_task ADD COLUMN p_id INTEGER");
            oldVersion++;
        }
        if (oldVersion == 3) {
            db.execSQL("ALTER TABLE stop_task ADD COLUMN task_type INTEGER");
            db.execSQL("ALTER TABLE stop_task ADD COLUMN new_price DOUBLE");
            oldVersion++;
        }
        if (oldVersion == 4) {
            db.execSQL(DBManager.createTableDepartSQL);
            db.execSQL("ALTER TABLE stop_task ADD COLUMN task_style INTEGER");
            db.execSQL("ALTER TABLE stop_board ADD COLUMN subwayInfoType INTEGER");
            db.execSQL("ALTER TABLE stop_photo ADD COLUMN lineName varchar(20)");
            db.execSQL("ALTER TABLE stop_photo ADD COLUMN departId INTEGER");
            db.execSQL("ALTER TABLE stop_task ADD COLUMN subwayLine TEXT");
            db.execSQL("ALTER TABLE stop_task ADD COLUMN exitsAll VARCHAR(20)");
            oldVersion++;
        }
        if (oldVersion == 5) {
            db.execSQL("ALTER TABLE stop_task ADD COLUMN subwaySendType VARCHAR(20)");
            // Data migration for subway tasks: every stop_task row with taskStyle 1 gets
            // subwaySendType "1", and its boards are recomputed only if that row update changes at
            // least one row.
            Cursor cursor = db.query("stop_task", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StopTask stopTask = DBManager.getStopTask(cursor);
                    //地铁任务
                    if (stopTask.taskStyle == 1) {
                        stopTask.subwaySendType = "1";
                        //修改task表
                        long lineNum2 = db.update("stop_task", DBManager.getStopTaskValues(stopTask),
                                "id = ?", new String[]{stopTask.id + ""});
                        if (lineNum2 > 0) {
                            // The whole board table is read again for every subway task and
                            // filtered by column 1 against the task id, so the cost grows with the
                            // number of tasks times the number of boards.
                            Cursor board_cursor = db.query("stop_board", null, null, null, null, null, null);
                            if (board_cursor != null) {
                                while (board_cursor.moveToNext()) {
                                    StopBoard stopBoard = new StopBoard();
                                    // Columns are read by position 0 to 15, so this depends on
                                    // stop_board's column order; reading subwayInfoType at 15
                                    // relies on the version 4 block having appended it, since
                                    // ALTER TABLE adds columns at the end.
                                    stopBoard.id = board_cursor.getInt(0);
                                    stopBoard.stopTaskId = board_cursor.getInt(1);
                                    if (stopBoard.stopTaskId != stopTask.id) {
                                        continue;
                                    }
                                    stopBoard.taskLineId = board_cursor.getInt(2);
                                    stopBoard.lineType = board_cursor.getInt(3);
                                    stopBoard.lineName = board_cursor.getString(4);
                                    stopBoard.keyName = board_cursor.getString(5);
                                    stopBoard.nextStopName = board_cursor.getString(6);
                                    stopBoard.firstStopName = board_cursor.getString(7);
                                    stopBoard.lastStopName = board_cursor.getString(8);
                                    stopBoard.remark = board_cursor.getString(9);
                                    stopBoard.isCollect = board_cursor.getInt(10);
                                    stopBoard.boardStatus = board_cursor.getInt(11);
                                    // Coordinates are stored as encoded text, so they go through
                                    // PublicUtil.decode first and are then parsed into doubles.
                                    stopBoard.currentStationX = PublicUtil.parsentStrToDouble(PublicUtil.decode(board_cursor.getString(12)));
                                    stopBoard.currentStationY = PublicUtil.parsentStrToDouble(PublicUtil.decode(board_cursor.getString(13)));
                                    stopBoard.stationName = board_cursor.getString(14);
                                    stopBoard.subwayInfoType = board_cursor.getInt(15);
                                    // A board with subwayInfoType 0 goes through the base-state
                                    // routine, which also receives the task; any other value takes
                                    // the existing-state routine with the board only. Both run on
                                    // the upgrade's db handle.
                                    if (stopBoard.subwayInfoType == 0) {
                                        SubwayUpdateUtil.dealSubwayBaseState(db, stopTask, stopBoard);
                                    } else {
                                        SubwayUpdateUtil.dealSubwayExistState(db, stopBoard);
                                    }
                                    //更新board表
                                    long lineNum3 = db.update("stop_board", DBManager.getStopBoardValues(stopBoard),
                                            "id = ?", new String[]{stopBoard.id + ""});
                                    // A failed board update is only logged, and the migration
                                    // carries on with the next board.
                                    if (lineNum3 <= 0) {
                                        LogUtil.d("TEST", "修改V330，V340地铁任务完成状态失败");
                                    }

                                }
                                board_cursor.close();
                            }
                        } else {
                            LogUtil.d("TEST", "修改V330，V340地铁任务subwaySendType失败");
                        }
                    }
                }
            }
            oldVersion++;
        }
        if (oldVersion == 6) {
            // Adds the station table and the new stop_task, stop_board and stop_photo columns that
            // make up the version 7 schema.
            db.execSQL(DBManager.createTableStationSQL);
            db.execSQL("ALTER TABLE stop_task ADD COLUMN stopTaskVersion INTEGER");
            db.execSQL("ALTER TABLE stop_task ADD COLUMN boardNum INTEGER");
            db.execSQL("ALTER TABLE stop_task ADD COLUMN collboardNum INTEGER");
            db.execSQL("ALTER TABLE stop_task ADD COLUMN locationTypes TEXT");
            db.execSQL("ALTER TABLE stop_board ADD COLUMN stationId VARCHAR(20)");
            db.execSQL("ALTER TABLE stop_board ADD COLUMN newStopBoardId VARCHAR(20)");
            db.execSQL("ALTER TABLE stop_board ADD COLUMN mustColl VARCHAR(20)");
            db.execSQL("ALTER TABLE stop_photo ADD COLUMN stationId VARCHAR(20)");
            db.execSQL("ALTER TABLE stop_photo ADD COLUMN newStopBoardId VARCHAR(20)");
            oldVersion++;
        }
    }
}
