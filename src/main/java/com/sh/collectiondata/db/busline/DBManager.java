/*
 * Stores and retrieves bus line collection data in a local SQLite database: tasks in busline,
 * their recorded sections and stops, a per-task list of known stops in stop_known, and
 * intelligence records that turn a task into another task type. getInstance keeps one shared
 * DBManager, and its first construction creates missing tables or adds a missing column before the
 * data methods are used. Most data methods take a database from the DBHelper cached by
 * getDBHelper, run one statement or a short sequence, and close it in a finally block. Any
 * exception becomes a sentinel result such as -1, 0, false, null or an empty list. Rows are tied
 * together by username, busline_id and my_id, while intelligence rows point back to a busline row
 * through bus_id, and stop and intelligence coordinates pass through StringUtils.encode on write
 * and StringUtils.decode on read.
 */
package com.sh.collectiondata.db.busline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.BuslineIntelligence;
import com.sh.collectiondata.bean.Section;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.StopConditionDto;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Instances are normally reached through getInstance, which keeps one shared object; calling the
 * public constructor directly runs the whole schema check again and yields a separate object with
 * its own cached helper.
 */
public class DBManager {
    /**
     * Shared object handed out by getInstance; it is set on the first call and never cleared in
     * this class.
     */
    private static DBManager instance;
    private String TAG = DBManager.class.getSimpleName();
    /**
     * Replaced on every later getInstance call, so it holds the most recent caller's context; it
     * is passed to getDBHelper, which does not use it, and to the PhotoDB created in
     * deleteBusline.
     */
    private Context mContext;
    /**
     * 任务表 , 名称为 busline
     */
    public static final String TABLE_BUSLINE = "busline";
    /**
     * 站点表 , 名称为 stop
     */
    public static final String TABLE_STOP = "stop";
    /**
     * 片段表 , 名称为 section
     */
    public static final String TABLE_SECTION = "section";
    /**
     * 智能运营表 , 名称为 intelligence
     */
    public static final String TABLE_INTELLIGENCE = "intelligence";
    /**
     * 照片表 , 名称为 photo
     */
    public static final String TABLE_PHOTO = "photo";
    /**
     * 站点库
     */
    public static final String TABLE_STOP_KNOWN = "stop_known";

    /**
     * Filled lazily by getDBHelper from DBHelper.getInstance() and then reused by every method
     * that opens the database.
     */
    private DBHelper mDbHelper;

    /**
     * 获取DBmanager实体类对象
     *
     * @param context
     * @return
     */
    public static DBManager getInstance(Context context) {
        // Makes sure the database directory under the bus line root exists before the first
        // DBManager is built; File.mkdir creates only the last path element, so the root directory
        // itself must already exist, and its boolean result is not checked.
        File dbFile = new File(CollectionDataPublicUtil.getBuslineRootDir() + "/database");
        if (!dbFile.exists()) {
            try {
                dbFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the first call constructs the object, which runs the table and column checks in the
        // constructor; later calls skip those checks and only swap in the new context.
        if (instance == null) {
            instance = new DBManager(context);
        } else {
            instance.mContext = context;
        }

        return instance;
    }

    /**
     * 获取数据库打开帮助类
     *
     * @param pContext
     * @return
     */
    private DBHelper getDBHelper(Context pContext) {
        // The context argument is not used; the helper comes from DBHelper.getInstance() once and
        // is cached in mDbHelper for all later calls.
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance();
        }
        return mDbHelper;
    }

    /**
     * 创建存放数据库的目录
     *
     * @return
     */
    public static boolean mkdirDBFile() {
        // Builds the path from the general root directory, not from the bus line root used in
        // getInstance, and reports true whether or not mkdir succeeded.
        String dbFilePath = CollectionDataPublicUtil.getRootDirectory() + "/database";
        /**
         * 创建存放数据库的目录
         */
        File file = new File(dbFilePath);
        if (!file.exists()) {
            file.mkdir();
        }
        return true;
    }

    /** 判断需要的表是否存在 */
    public boolean tabbleIsExist(String tableName) {
        // Answers by counting rows in sqlite_master of type table with the given name, so a count
        // of 1 gives true and 0 gives false; a null name returns false without opening the
        // database, and any exception is logged and also gives false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            /**
             * 不为空 ,是打开 则执行语句查询数据库个数 ,否则返回结果
             */
            if (db != null && db.isOpen()) {
                String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
                // The name is trimmed before binding, so " busline " finds the busline table; it
                // is bound as a parameter rather than joined into the SQL text.
                cursor = db.rawQuery(sql, new String[]{tableName.trim()});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }

            }
        } catch (Exception e) {
            LogUtil.i(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here means each existence check opens and closes the database on its own;
            // the constructor calls this five times before any other work.
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 校验添加字段是否存在
     *
     * @param tableName
     * @param columnName
     * @param dataType
     */
    private void checkAndAddColumn(String tableName, String columnName, String dataType) {
        LogUtil.i(TAG, "checkAndAddColumn-->tableName:" + tableName + " columnName:" + columnName + " dataType:" + dataType);
        // The column check and the ALTER TABLE run as two separate openings of the database, one
        // inside checkColumnExists and one inside insertColumn.
        boolean isExists = checkColumnExists(tableName, columnName);
        if (!isExists) {
            LogUtil.i(TAG, "checkAndAddColumn-->" + isExists);
            insertColumn(tableName, columnName, dataType);
        }
    }

    /**
     * 插入字段
     *
     * @param tableName
     * @param columnName
     * @param dataType
     */
    private void insertColumn(String tableName, String columnName, String dataType) {
        // 获取打开链接
        SQLiteDatabase db = getDBHelper(mContext).getWritableDatabase();
        if (db.isOpen()) {
            // The table name, column name and type are joined straight into the ALTER TABLE text;
            // the constructor passes only fixed names such as my_id with varchar(30). If the
            // database is not open nothing happens and nothing is reported.
            db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " " + dataType);
            db.close();
        }
    }

    /**
     * 判断该字段是否存在
     *
     * @param tableName
     * @param columnName
     * @return
     */
    private boolean checkColumnExists(String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Searches the stored CREATE statement of the table with LIKE and % on both sides,
                // so the name counts as present when it appears anywhere in that text; for
                // columnName my_id the pattern is %my_id%. SQLite LIKE ignores ASCII case, so
                // MY_ID would match too.
                cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            // An error is logged and the method reports false, which leads checkAndAddColumn to
            // attempt the ALTER TABLE.
            LogUtil.e(TAG, "checkColumnExists..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }


    /**
     * 创建任务表 SQL
     */
    public static String createBuslineTableSQL = "create table if not exists " + TABLE_BUSLINE + "(id integer primary key autoincrement, " +
            "username varchar(30), busline_id varchar(30), busline_name varchar(30), adcode varchar(30), start_stop varchar(50), end_stop varchar(50), "
            + "start_time varchar(30), end_time varchar(30), mileage varchar(30), price float(4), nearest_stop varchar(50), nearest_stop_range varchar(50), stop_num int(3), overtime long(10), "
            + "locus_filepath varchar(100), locus_upload_filepath varchar(100), img_path varchar(100),status int(5),task_type int(5) , my_id varchar(30),submit_status int(5)," +
            "next_stop_name varchar(50),is_loop varchar(5),busline_type varchar(5),predictPrice varchar(10),orgTotalMileage double(4),orgStopNum int(5),endX double(10),endY double(10),dispatchReason text, " +
            "intervalTime varchar(20))";
    /**
     * 创建站点库表 SQL
     */
    public static String createStopKnownTableSQL = "create table if not exists " + TABLE_STOP_KNOWN + "(id integer primary key autoincrement, " +
            "busline_id varchar(30), stop_id int(10), stop_name varchar(30) , my_id varchar(30), pointX varchar(30), pointY varchar(30))";
    /**
     * 创建 task 片段表 SQL
     */
    public static String createSectionTableSQL = "create table if not exists " + TABLE_SECTION
            + "(id integer primary key autoincrement, username varchar(30), busline_id varchar(30), start_stop varchar(50), end_stop varchar(50), "
            + "start_time long(30), end_time long(30), mileage varchar(30), stop_num int(5) , my_id varchar(30))";
    /**
     * 创建 task 站点表 SQL
     */
    public static String createStopTableSQL = "create table if not exists " + TABLE_STOP
            + "(id integer primary key autoincrement, username varchar(30), busline_id varchar(30), section_id varchar(30),stop_type int(5), stop_name varchar(50), stop_time long(10), "
            + "position_x varchar(30), position_y varchar(30), orientation varchar(30), remark varchar(100), pic_path1 varchar(50), pic_path2 varchar(50), pic_path3 varchar(50), pic_path4 varchar(50), my_id varchar(30)," +
            "positionMoment varchar(5),currentSpeed varchar(10),accuracy varchar(5),isGPSLocation int(5),isTaskStartStop int(5))";
    /**
     * 智能运营 创建表sql
     */
    public static String createIntelligenceTableSQL = "create table if not exists " + TABLE_INTELLIGENCE
            + "(id integer primary key autoincrement, username varchar(30), busline_name varchar(30), bus_id varchar(30), overtime long(10), start_stop varchar(50),"
            + "end_stop varchar(50), position_x varchar(30), position_y varchar(30), gps_time long(10), orientation varchar(30), adcode varchar(30), "
            + "remark text, pic_path1 varchar(50), pic_path2 varchar(50), pic_path3 varchar(50), busline_new_name varchar(50))";

    /**
     * 照片表
     */
    public static String createPhotoTableSQL = "create table if not exists " + TABLE_PHOTO +
            "(id integer primary key autoincrement,stop_id varchar(30),photoType INTEGER ,accuracy INTEGER ,orientation INTEGER ,angle INTEGER , x varchar(30) , y varchar(30), filename varchar(100),time INTEGER,my_id varchar(30),speed float,crc varchar(20))";

    /**
     * 错误日记表
     */
    public static String createErrorTableSQL = "create table if not exists error(id varchar(20) primary key,type varchar(5),version varchar(5),userName varchar(20),appVersion varchar(20),phoneVersion varchar(20),phoneBrand varchar(20),phoneModel varchar(20),phoneIMEI varchar(20),eventTime varchar(20),message varchar(20),exception text)";


    /**
     * Brings the schema up to date for five tables in a fixed order: busline, stop_known, section,
     * stop and intelligence. A missing table is created from its CREATE statement; an existing one
     * gets one column if it lacks it, my_id for the first four and busline_new_name for
     * intelligence.
     */
    public DBManager(Context pContext) {
        this.mContext = pContext;
        try {
            // For a fresh database the CREATE statement already contains my_id, so the column
            // check only matters for a busline table that exists without that column.
            if (!tabbleIsExist(TABLE_BUSLINE)) {
                LogUtil.i(TAG, "DBManager----->1");
                createTable(createBuslineTableSQL);
            } else {
                LogUtil.i(TAG, "DBManager----->2");
                String columnName = "my_id";
                String dataType = "varchar(30)";
                checkAndAddColumn(TABLE_BUSLINE, columnName, dataType);
            }

            if (!tabbleIsExist(TABLE_STOP_KNOWN)) {
                createTable(createStopKnownTableSQL);
            } else {
                String columnName = "my_id";
                String dataType = "varchar(30)";
                checkAndAddColumn(TABLE_STOP_KNOWN, columnName, dataType);
            }

            /**
             * 片段 my_id 检测 如果不存在 ,则添加
             */
            if (!tabbleIsExist(TABLE_SECTION)) {
                createTable(createSectionTableSQL);
            } else {
                String columnName = "my_id";
                String dataType = "varchar(30)";
                checkAndAddColumn(TABLE_SECTION, columnName, dataType);
            }
            /**
             * 站点 my_id 检测 如果不存在 ,则添加
             */
            if (!tabbleIsExist(TABLE_STOP)) {
                createTable(createStopTableSQL);
            } else {
                String columnName = "my_id";
                String dataType = "varchar(30)";
                checkAndAddColumn(TABLE_STOP, columnName, dataType);
            }

            if (!tabbleIsExist(TABLE_INTELLIGENCE)) {
                createTable(createIntelligenceTableSQL);
            } else {
                String columnName = "busline_new_name";
                String dataType = "varchar(50)";
                checkAndAddColumn(TABLE_INTELLIGENCE, columnName, dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, e.toString());
        }
    }


    /**
     * 执行建表语句
     *
     * @param pSQL
     */
    private void createTable(String pSQL) {
        // 获取打开链接
        SQLiteDatabase db = getDBHelper(mContext).getWritableDatabase();
        // Runs the given statement only when the database is open and closes it afterwards; unlike
        // the query methods, an exception here is not caught and goes up to the constructor.
        if (db.isOpen()) {
            db.execSQL(pSQL);
            db.close();
        }
    }


    /**
     * 删除任务信息 片段 站点 站点库
     * busline -- intelligence
     * busline -- section -- stop -- stop_know
     * photo
     *
     * @param pBusline
     * @return
     */
    public synchronized boolean deleteBusline(Busline pBusline) {
        // Deletes one task and the rows that depend on it, choosing the dependent tables by
        // task_type. The busline row must match username, id and busline_name; the method returns
        // true only when at least one busline row was removed, and false when none matched, the
        // database was not open, or an exception occurred.
        LogUtil.i(TAG, pBusline.toString());
        /** 任务ID */
        String busId = String.valueOf(pBusline.id);
        /** 用户名 */
        String userName = String.valueOf(pBusline.username);
        String buslineName = String.valueOf(pBusline.buslineName);
        /** 任务唯一id */
        String myID = String.valueOf(pBusline.myId);
        String buslineId = String.valueOf(pBusline.buslineId);

        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                //删除任务
                int buslineResult = db.delete(TABLE_BUSLINE, "username = ? and id = ? and busline_name = ?", new String[]{userName, busId, buslineName});
                // Task types 0 and 4 own section, stop and stop_known rows, matched by busline_id
                // and my_id rather than by the row id; these deletes run even if the busline
                // delete removed nothing. Every other type owns intelligence rows, matched by
                // bus_id equal to the busline row id.
                if (pBusline.task_type == 0 || pBusline.task_type == 4) {
                    //删除正常任务停止状态任务
                    int sectionResult = db.delete(TABLE_SECTION, "username=? and busline_id = ? and my_id = ?", new String[]{userName, buslineId, myID});
                    // Stops are matched by the task's busline_id and my_id directly, not through
                    // section ids, so every stop of the task is removed whatever its section_id.
                    int stopResult = db.delete(TABLE_STOP, "username=? and busline_id = ? and my_id = ?", new String[]{userName, buslineId, myID});
                    int stopKnownResult = db.delete(TABLE_STOP_KNOWN, "busline_id = ? and my_id = ?", new String[]{buslineId, myID});
                    LogUtil.i(TAG, "buslineResult:" + buslineResult + " sectionResult:" + sectionResult + " stopResult:" + stopResult + " stopKnownResult:" + stopKnownResult);
                } else {
                    //删除其他状态任务
                    int intelligenceResult = db.delete(TABLE_INTELLIGENCE, "username=? and bus_id = ?", new String[]{userName, busId});
                    LogUtil.i(TAG, "buslineResult:" + buslineResult + " intelligenceResult:" + intelligenceResult);
                    //删除其他状态任务 ： 拍照任务 ： 同时删除拍照图片
                    if (pBusline.task_type == 7) {
                        // Only type 7 also clears photo records, through a separate PhotoDB keyed
                        // by myId; this call runs while this method's database is still open.
                        new PhotoDB(mContext).deleteByMyId(pBusline.myId);
                    }
                }
                // The result reflects only the busline delete; the counts from the dependent
                // tables are only logged.
                if (buslineResult > 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                /** 关闭链接 */
                db.close();
            }
        }
        return false;
    }

    /**
     * 新增 task 片段
     * section -- stop
     *
     * @param pUserName   用户名
     * @param pBusLineId
     * @param myID
     * @param pStartStop
     * @return
     */
    public synchronized long addSection(String pUserName, String pBusLineId, String myID, String pStartStop) {
        // Creates a section with only username, busline_id, my_id and start_stop set; start_time,
        // end_time, stop_num and mileage stay empty until updateSectionStart and updateSectionEnd
        // fill them. Returns the new row id from SQLiteDatabase.insert, the value that
        // deleteSectionBySectionId later compares with stop.section_id, or -1 when the insert
        // fails or the database is not open.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("username", pUserName);
                values.put("busline_id", pBusLineId);
                values.put("my_id", myID);
                values.put("start_stop", pStartStop);
                //插入一个片段
                return db.insert(TABLE_SECTION, null, values);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }


    /**
     * 片段开始 , 更新起始地点 , 起始时间 , 总里程和站点数量
     *
     * @param userName
     * @param sectionID
     * @param pStartStop
     * @param pStartTime
     * @return
     */
    public int updateSectionStart(String userName, String sectionID, String pStartStop, long pStartTime) {
        // Marks a section as started: sets start_stop and start_time and resets stop_num to 1 and
        // mileage to 0.0, so the start stop counts as the first stop. The row must match both
        // username and id; the result is the number of rows changed, so 0 means no match, and -1
        // means a closed database or an exception.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("start_stop", pStartStop);
                values.put("start_time", pStartTime);
                values.put("stop_num", 1);
                values.put("mileage", 0.0);
                return db.update(TABLE_SECTION, values, "username = ? and id = ?", new String[]{userName, sectionID});
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 更新该任务第一个片段的里程
     *
     * @param mileageStr
     * @param myId
     */
    public synchronized void updateSectionMileage(String myId, double mileageStr) {
        // Writes the mileage onto the earliest section of a task, the one with the smallest id for
        // that my_id; for sections 12 and 15 under the same my_id only section 12 changes. Errors
        // are printed and the caller gets no result.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                // The double is appended to the SQL as text, so 3.5 becomes "set mileage = 3.5";
                // only my_id is bound. If no section has that my_id the subquery yields NULL, id =
                // NULL matches nothing, and no row is updated.
                db.execSQL("update " + TABLE_SECTION + " set mileage = " + mileageStr + " where id = (select min(id) from " + TABLE_SECTION + " where my_id = ?)",
                        new Object[]{String.valueOf(myId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }

    }

    /**
     * 更新 section 信息 ( 站点数量 , 总里程 , 结束站点 , 结束时间 )
     *
     * @param pUserName  用户名
     * @param pSectionID 片段ID
     * @param pStopNum   站点数量
     * @param pMileage   总里程
     * @param pEndStop   结束站点
     * @param pEndTime   结束时间
     * @return
     */
    public int updateSectionEnd(String pUserName, String pSectionID, int pStopNum, double pMileage, String pEndStop,
                                long pEndTime) {
        // Closes a section with its stop count, end stop and end time, matched by username and id.
        // A pMileage of exactly -1 leaves the stored mileage as it is, while any other value, 0
        // included, replaces it; the result is the number of rows changed, or -1 for a closed
        // database or an exception.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 站点数量 */
                values.put("stop_num", pStopNum);
                /** 总里程 */
                if (pMileage != -1) {
                    values.put("mileage", pMileage);
                }
                /** 结束站点 */
                values.put("end_stop", pEndStop);
                /** 结束时间 */
                values.put("end_time", pEndTime);
                return db.update(TABLE_SECTION, values, "username = ? and id = ?", new String[]{pUserName, pSectionID});
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 通过片段编号 删除片段 , 连带删除 站点 section -- stop
     *
     * @param pUserName  用户名
     * @param pBuslineId
     * @param pSectionId 片段编号
     * @param myID
     * @return
     */
    public synchronized int deleteSectionBySectionId(String pUserName, String pBuslineId, String pSectionId, String myID) {
        // Removes one section and its stops and returns the number of section rows deleted, so a
        // section id that matches no section gives 0 even if stops with that section_id were
        // removed; 0 also covers a closed database or an exception.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                // The same four values feed both deletes, so the third one is compared with
                // stop.section_id first and then with section.id; stops are removed first and
                // their count is not returned.
                String[] values = new String[]{pUserName, pBuslineId, pSectionId, myID};
                //先删除站点
                db.delete(TABLE_STOP, "username=? and busline_id=? and section_id=? and my_id=?", values);
                //删除片段
                return db.delete(TABLE_SECTION, "username=? and busline_id=? and id=? and my_id=?", values);

            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * 删除站点
     *
     * @param pUserName
     * @param stopId
     * @return
     */
    public synchronized int deleteStopByStopId(String pUserName, String stopId) {
        // Deletes one stop row by its id and owner; the stop_num stored on its section is not
        // changed here. Returns the rows removed, with 0 for no match, a closed database or an
        // exception.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                String[] values = new String[]{pUserName, stopId};
                return db.delete(TABLE_STOP, "username=? and id=?", values);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * Removes the photo table row with this id, formatted as text for binding; returns the number
     * of rows deleted, or 0 when nothing matched or the query failed.
     */
    public synchronized int deletePhotoByPhotoId(int photoId) {
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                return db.delete(TABLE_PHOTO, "id=?", new String[]{photoId + ""});
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return 0;
    }


    /**
     * 查询所有Task
     *
     * @param pUserName
     * @param pageNum   查询页数
     * @param pageSize  查询条数
     * @return 集合类型的 task 信息
     */
    public synchronized ArrayList<Busline> queryBuslineByName(String pUserName, int pageNum, int pageSize) {
        // Returns one page of the user's tasks, newest id first. Pages start at 1 because the
        // offset is (pageNum - 1) * pageSize, so pageNum 3 with pageSize 20 skips 40 rows and
        // returns rows 41 to 60. On a failure the list comes back empty or partly filled, never
        // null.
        ArrayList<Busline> llists = new ArrayList<Busline>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                // 查询所有字段 返回所有数据
                cursor = db.rawQuery(
                        "select *from " + TABLE_BUSLINE + " where username = ? " + "order by id desc" + " limit ?"
                                + " offset ?",
                        new String[]{pUserName, String.valueOf(pageSize), String.valueOf((pageNum - 1) * pageSize)});
                // Row conversion is shared with queryBuslineByStatus and getBuslineByMyId through
                // getBuslineList.
                if (cursor != null) {
                    getBuslineList(cursor, llists);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                /** 关闭指针 */
                cursor.close();
            }
            if (null != db) {
                /** 关闭链接 */
                db.close();
            }
        }
        return llists;
    }

    /**
     * 根据Busline任务状态获取任务
     *
     * @param pUserName
     * @param pStatus
     * @return
     */
    public synchronized Busline queryBuslineByStatus(String pUserName, int pStatus) {
        // Gives the user's most recent task in the given status, chosen as the highest id by the
        // order and limit 1, or null when none matches or the query fails.
        ArrayList<Busline> llists = new ArrayList<Busline>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery(
                        "select *from " + TABLE_BUSLINE + " where username = ? and status = ? order by id desc limit 1 offset 0",
                        new String[]{pUserName, pStatus + ""});
                if (cursor != null) {
                    getBuslineList(cursor, llists);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return llists.size() > 0 ? llists.get(0) : null;
    }

    /**
     * 将数据转换为list
     *
     * @param cursor
     * @param llists
     */
    private void getBuslineList(Cursor cursor, ArrayList<Busline> llists) {
        // Turns each remaining cursor row into a Busline and appends it to the caller's list.
        // Every column is looked up by name and a missing column gives a fixed default instead of
        // an error, empty text for strings and 0 for numbers, so a busline table lacking a column
        // such as intervalTime still loads. A NULL in an existing column reads as null from
        // getString and 0 from the numeric getters.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            int index = -1;
            index = cursor.getColumnIndex("id");
            // The id is read as text, so Busline receives the row id in string form, for example
            // "42".
            String id = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("username");
            String username = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("busline_id");
            String buslineId = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("busline_name");
            String buslineName = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("adcode");
            String adcode = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("start_stop");
            String startStop = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("end_stop");
            String endStop = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("start_time");
            String startTime = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("end_time");
            String endTime = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("mileage");
            double mileage = index == -1 ? 0 : cursor.getDouble(index);
            index = cursor.getColumnIndex("price");
            double price = index == -1 ? 0 : cursor.getDouble(index);
            index = cursor.getColumnIndex("nearest_stop");
            String neareststop = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("nearest_stop_range");
            String neareststoprange = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("stop_num");
            int stopnum = index == -1 ? 0 : cursor.getInt(index);
            index = cursor.getColumnIndex("overtime");
            long overtime = index == -1 ? 0 : cursor.getLong(index);
            index = cursor.getColumnIndex("locus_filepath");
            String locusfilepath = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("locus_upload_filepath");
            String locusuploadfilepath = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("img_path");
            String imgPath = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("status");
            // Status and task_type are read with getInt, turned into a string and parsed back,
            // which yields the same int; a missing column yields 0.
            int status = Integer.valueOf(index == -1 ? "0" : cursor.getInt(index) + "");
            index = cursor.getColumnIndex("task_type");
            int task_type = Integer.valueOf(index == -1 ? "0" : cursor.getInt(index) + "");
            index = cursor.getColumnIndex("my_id");
            String myId = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("submit_status");
            int submitStatus = index == -1 ? 0 : cursor.getInt(index);
            index = cursor.getColumnIndex("next_stop_name");
            String nextStopName = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("is_loop");
            String isLoop = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("busline_type");
            String buslineType = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("predictPrice");
            String predictPrice = index == -1 ? "" : cursor.getString(index);

            index = cursor.getColumnIndex("orgStopNum");
            int orgStopNum = index == -1 ? 0 : cursor.getInt(index);
            index = cursor.getColumnIndex("orgTotalMileage");
            double orgTotalMileage = index == -1 ? 0 : cursor.getDouble(index);

            index = cursor.getColumnIndex("endX");
            double endX = index == -1 ? 0 : cursor.getDouble(index);
            index = cursor.getColumnIndex("endY");
            double endY = index == -1 ? 0 : cursor.getDouble(index);
            index = cursor.getColumnIndex("dispatchReason");
            String dispatchReason = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("intervalTime");
            String intervalTime = index == -1 ? "" : cursor.getString(index);

            // The constructor receives the main fields, and the remaining columns, from
            // submit_status to intervalTime, are assigned to fields after it.
            Busline busline = new Busline(id, buslineId, buslineName, adcode, startStop, startTime, endStop, endTime, neareststoprange, neareststop, stopnum, mileage,
                    price, overtime, username, locusfilepath, locusuploadfilepath, imgPath, status, task_type, myId);
            LogUtil.i(TAG, busline.toString());
            busline.submit_status = submitStatus;
            busline.nextStopName = nextStopName;
            busline.isLoop = isLoop;
            busline.buslineType = buslineType;
            busline.predictPrice = predictPrice;
            busline.orgStopNum = orgStopNum;
            busline.orgTotalMileage = orgTotalMileage;
            busline.endX = endX;
            busline.endY = endY;
            busline.dispatchReason = dispatchReason;
            busline.intervalTime = intervalTime;
            llists.add(busline);
        }
    }

    /**
     * 查询片段所在站点
     *
     * @param pUserName  用户名
     * @param pBuslineId
     * @param pSectionId 片段ID
     * @param myID
     * @return
     */
    public synchronized ArrayList<Stop> queryStopsBySectionId(String pUserName, String pBuslineId, String pSectionId, String myID) {
        // Lists the stops of one section in insertion order (ascending id), filtered by user, task
        // busline_id, section id and my_id. On an exception the message is also passed to
        // NoteUtils.writeToFile with the bus line log directory and the name db_catch, and
        // whatever was read so far is returned.
        ArrayList<Stop> llStops = new ArrayList<Stop>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                // 查询所有字段
                cursor = db.rawQuery(
                        "select *from " + TABLE_STOP + " where username = ? and busline_id = ? and section_id = ? and my_id= ? order by id asc",
                        new String[]{pUserName, pBuslineId, pSectionId, myID});
                if (cursor != null) {
                    LogUtil.i(TAG, "queryStopsBySectionId--->");
                    getStopList(cursor, llStops);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            NoteUtils.writeToFile(PublicUtil.getBuslineRootDirectory() + "/log", "db_catch", "812 " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return llStops;
    }

    /**
     * Lists every stop of a task across all its sections, matched by username and my_id only, in
     * ascending id order, through the same getStopList conversion.
     */
    public synchronized ArrayList<Stop> queryStopsByMyId(String pUserName, String myId) {

        ArrayList<Stop> llStops = new ArrayList<Stop>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                // 查询所有字段
                cursor = db.rawQuery(
                        "select *from " + TABLE_STOP + " where username = ?  and my_id= ? order by id asc",
                        new String[]{pUserName, myId});
                if (cursor != null) {
                    LogUtil.i(TAG, "queryStopsBySectionId--->");
                    getStopList(cursor, llStops);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return llStops;
    }

    /**
     * 根据条件获取停车点
     *
     * @param pStopConditionDto
     * @return
     */
    public synchronized Stop getStopByStopCondition(StopConditionDto pStopConditionDto) {
        // Finds a single stop from whichever fields of the condition are set, returning the first
        // matching row or null. Username, busline id, section id and my_id are bound as
        // parameters, while the stop id or stop type is appended as a number; with no ORDER BY,
        // which of several matches comes first is left to SQLite.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        Stop stop = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                StringBuffer queryCon = new StringBuffer("select *from ");
                ArrayList<String> queryArgs = new ArrayList<String>();
                queryCon.append("stop");
                queryCon.append(" where ");
                // Username opens the WHERE clause without a leading and, while each later
                // condition starts with and; a username is therefore needed for the later
                // conditions to follow it.
                if (!TextUtils.isEmpty(pStopConditionDto.getUsername())) {
                    queryCon.append(" username = ? ");
                    queryArgs.add(pStopConditionDto.getUsername());
                }
                if (!TextUtils.isEmpty(pStopConditionDto.getBuslineId())) {
                    queryCon.append(" and busline_id = ? ");
                    queryArgs.add(pStopConditionDto.getBuslineId());
                }
                // A section id of "0" is treated like an empty one, so it does not restrict the
                // search.
                if (!TextUtils.isEmpty(pStopConditionDto.getSectionId()) && !pStopConditionDto.getSectionId().equals("0")) {
                    queryCon.append(" and section_id = ? ");
                    queryArgs.add(pStopConditionDto.getSectionId());
                }
                if (!TextUtils.isEmpty(pStopConditionDto.getMyId())) {
                    queryCon.append(" and my_id = ? ");
                    queryArgs.add(pStopConditionDto.getMyId());
                }
                // A non-zero stop id wins: the stop type is used only when the stop id is 0 and
                // the type is positive, so a condition with stop id 5 and type 2 searches by id 5
                // alone.
                if (pStopConditionDto.getStopId() != 0) {
                    queryCon.append(" and id=");
                    queryCon.append(pStopConditionDto.getStopId());
                } else if (pStopConditionDto.getStopType() > 0) {
                    queryCon.append(" and stop_type=");
                    queryCon.append(pStopConditionDto.getStopType());
                }
                // For example, username u1, my_id m1, stop id 0 and stop type 2 give "where
                // username = ? and my_id = ? and stop_type=2" with the arguments u1 and m1.
                cursor = db.rawQuery(queryCon.toString(), queryArgs.toArray(new String[queryArgs.size()]));
                if (cursor != null && cursor.moveToNext()) {
                    int index = 0;
                    index = cursor.getColumnIndex("id");
                    int id = index == -1 ? 0 : cursor.getInt(index);
                    index = cursor.getColumnIndex("username");
                    String username = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("busline_id");
                    String buslineId = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("section_id");
                    int sectionId = index == -1 ? 0 : cursor.getInt(index);
                    index = cursor.getColumnIndex("stop_type");
                    int stopType = index == -1 ? 0 : cursor.getInt(index);
                    index = cursor.getColumnIndex("stop_name");
                    String stopName = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("stop_time");
                    // A missing stop_time column gives -1 here rather than the 0 used for other
                    // numbers.
                    Long stopTime = index == -1 ? -1l : cursor.getLong(index);
                    index = cursor.getColumnIndex("position_x");
                    String positionX = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("position_y");
                    String positionY = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("orientation");
                    String orientation = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("remark");
                    String remark = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("pic_path1");
                    String picPath1 = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("pic_path2");
                    String picPath2 = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("pic_path3");
                    String picPath3 = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("pic_path4");
                    String picPath4 = index == -1 ? "" : cursor.getString(index);
                    // The value passed in the Stop constructor's task-type position is read again
                    // from the stop_type column.
                    index = cursor.getColumnIndex("stop_type");
                    int task_type = index == -1 ? 0 : cursor.getInt(index);
                    index = cursor.getColumnIndex("my_id");
                    String myId = index == -1 ? "" : cursor.getString(index);
                    index = cursor.getColumnIndex("isGPSLocation");
                    int isGPSLocation = index == -1 ? 0 : cursor.getInt(index);
                    // Only isGPSLocation is set beyond the constructor here; positionMoment,
                    // currentSpeed, accuracy and isTaskStartStop are read only by getStopList.
                    stop = new Stop(id, stopName, buslineId, stopTime, positionX, positionY, orientation, remark, username, (long) sectionId, picPath1, picPath2, picPath3,
                            picPath4, task_type, myId);
                    // Coordinates are stored in encoded form by addStop, so they are passed
                    // through StringUtils.decode, the counterpart of its StringUtils.encode call,
                    // before the stop is returned.
                    stop.positionX = StringUtils.decode(stop.positionX);
                    stop.positionY = StringUtils.decode(stop.positionY);
                    stop.isGPSLocation = isGPSLocation;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return stop;
    }

    /**
     * 将站点数据转换为 list 对象 .
     *
     * @param pCursor
     * @param pllStops
     */
    private synchronized void getStopList(Cursor pCursor, ArrayList<Stop> pllStops) {
        // Converts every remaining cursor row into a Stop, reading the same base columns as
        // getStopByStopCondition plus positionMoment, currentSpeed, accuracy and isTaskStartStop,
        // and appends each to the caller's list in cursor order. Missing columns fall back to
        // empty text, 0, or -1 for stop_time.
        if (pCursor == null) {
            return;
        }
        while (pCursor.moveToNext()) {
            int index = 0;
            LogUtil.i(TAG, "getStopList---->");
            index = pCursor.getColumnIndex("id");
            int id = index == -1 ? 0 : pCursor.getInt(index);
            index = pCursor.getColumnIndex("username");
            String username = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("busline_id");
            String buslineId = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("section_id");
            int sectionId = index == -1 ? 0 : pCursor.getInt(index);
            index = pCursor.getColumnIndex("stop_type");
            int stopType = index == -1 ? 0 : pCursor.getInt(index);
            index = pCursor.getColumnIndex("stop_name");
            String stopName = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("stop_time");
            Long stopTime = index == -1 ? -1l : pCursor.getLong(index);
            index = pCursor.getColumnIndex("position_x");
            String positionX = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("position_y");
            String positionY = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("orientation");
            String orientation = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("remark");
            String remark = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("pic_path1");
            String picPath1 = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("pic_path2");
            String picPath2 = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("pic_path3");
            String picPath3 = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("pic_path4");
            String picPath4 = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("stop_type");
            int task_type = index == -1 ? 0 : pCursor.getInt(index);
            index = pCursor.getColumnIndex("my_id");
            String myId = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("positionMoment");
            String positionMoment = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("currentSpeed");
            String currentSpeed = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("accuracy");
            String accuracy = index == -1 ? "" : pCursor.getString(index);
            index = pCursor.getColumnIndex("isGPSLocation");
            int isGPSLocation = index == -1 ? 0 : pCursor.getInt(index);
            index = pCursor.getColumnIndex("isTaskStartStop");
            int isTaskStartStop = index == -1 ? 0 : pCursor.getInt(index);
            Stop stop = new Stop(id, stopName, buslineId, stopTime, positionX, positionY, orientation, remark, username, (long) sectionId, picPath1, picPath2, picPath3,
                    picPath4, task_type, myId);
            // Decoding happens per row after construction, so the list holds decoded coordinates
            // while the table keeps the encoded text.
            stop.positionX = StringUtils.decode(stop.positionX);
            stop.positionY = StringUtils.decode(stop.positionY);
            stop.currentSpeed = currentSpeed;
            stop.positionMoment = positionMoment;
            stop.accuracy = accuracy;
            // stopType is set explicitly from stop_type, the same value passed in the
            // constructor's task-type position.
            stop.stopType = stopType;
            stop.isGPSLocation = isGPSLocation;
            stop.isTaskStartStop = isTaskStartStop;
            LogUtil.i(TAG, stop.toString());
            pllStops.add(stop);
        }
    }

    /**
     * 更新终点站名称和时间
     *
     * @param endStopName
     * @param endTime
     * @param sectionId
     * @return
     */
    public int updateSectionEndStopInfoBySectionId(String endStopName, Long endTime, String sectionId) {
        // Sets the end stop name and end time of a section matched by id alone, without the
        // username condition used by updateSectionEnd; returns the rows changed, or 0 for a closed
        // database or an exception. A null endTime is stored as NULL by ContentValues.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                String[] values = new String[]{sectionId};
                ContentValues contentValues = new ContentValues();
                contentValues.put("end_stop", endStopName);
                contentValues.put("end_time", endTime);
                return db.update(TABLE_SECTION, contentValues, "id=?", values);

            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * 根据pId更新站点
     *
     * @param pId
     * @param pStopName
     * @param pRemark
     * @return
     */
    public synchronized int updateStopNameAndRemarkById(int pId, String pStopName, String pRemark) {
        // Changes only stop_name and remark of one stop, matched by id; returns the rows changed,
        // so 0 for an unknown id, or -1 for a closed database or an exception.
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                String[] values = new String[]{pId + ""};
                ContentValues contentValues = new ContentValues();
                /** 站点名称 */
                contentValues.put("stop_name", pStopName);
                /** 站点备注 */
                contentValues.put("remark", pRemark);
                /** sql 根据id 更新 */
                return db.update(TABLE_STOP, contentValues, "id = ?", values);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 添加站点
     *
     * @param pUserName 用户名
     * @param pStop     站点
     * @param pStopType 站点类型
     * @return
     */
    public synchronized long addStop(String pUserName, Stop pStop, int pStopType) {
        // Inserts one stop row for the user and returns its row id, or -1 when the database is not
        // open, the insert fails or an exception is thrown. The stop type comes from the argument,
        // not from pStop, and every other column comes from pStop as it stands, including
        // section_id and my_id.
        long result = -1;
        LogUtil.i(TAG, "StopName:" + pStop.stopName + "------>");
        SQLiteDatabase db = null;
        try {
            // Encoding happens before the database is opened, and the encoded text goes only into
            // the ContentValues; pStop keeps its own unencoded coordinates, unlike the argument of
            // addIntelligence.
            String encodedDx = StringUtils.encode(pStop.positionX);
            String encodedDy = StringUtils.encode(pStop.positionY);
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 用戶名 */
                values.put("username", pUserName);
                /** 线路id */
                values.put("busline_id", pStop.buslineId);
                /** 片段id */
                values.put("section_id", pStop.sectionId);
                /** 站点类型 */
                values.put("stop_type", pStopType);
                /** 站点名称 */
                values.put("stop_name", pStop.stopName);
                /** 站点时间 */
                values.put("stop_time", pStop.stopTime);
                /** 站点坐标X */
                values.put("position_x", encodedDx);
                /** 站点坐标Y */
                values.put("position_y", encodedDy);
                /** 方向角 */
                values.put("orientation", pStop.orientation);
                /** 备注信息 */
                values.put("remark", pStop.remark);
                /** id码 */
                values.put("my_id", pStop.myId);
                // These five columns are read back only by getStopList; getStopByStopCondition
                // reads isGPSLocation alone.
                values.put("positionMoment", pStop.positionMoment);
                values.put("currentSpeed", pStop.currentSpeed);
                values.put("accuracy", pStop.accuracy);
                values.put("isGPSLocation", pStop.isGPSLocation);
                values.put("isTaskStartStop", pStop.isTaskStartStop);
                /** 插入一个站点 */
                result = db.insert(TABLE_STOP, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Adds one row to stop_known for the task identified by pStop.buslineId and pStop.myId,
     * storing the stop id, the stop name and the pointX and pointY values.
     */
    public synchronized boolean addStopKnown(String userName, Stop pStop) {
        LogUtil.i(TAG, "StopName:" + pStop.stopName + "------>");
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                // The insert runs inside a transaction; endTransaction in the finally block
                // commits it only when setTransactionSuccessful was reached and rolls it back
                // otherwise.
                db.beginTransaction();
                // Passing null for id lets the autoincrement key assign the next row id.
                db.execSQL("insert into " + TABLE_STOP_KNOWN
                                + " (id,busline_id,stop_id,stop_name,my_id, pointX, pointY)" + "values(null,?,?,?,?,?,?)",
                        new Object[]{pStop.buslineId, pStop.stopId, pStop.stopName, pStop.myId, pStop.pointX, pStop.pointY});
                db.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
                db.close();
            }
        }
        return true;
    }

    /**
     * 根据任务id获取上次站点记录
     *
     * @param buslineId
     * @param myId
     * @return
     */
    public synchronized ArrayList<String> queryStopKnown(String buslineId, String myId) {
        // Lists the names of the known stops saved for a task's busline_id and my_id; an empty
        // list means none were saved or the query failed.
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery("select *from " + TABLE_STOP_KNOWN + " where busline_id = ? and my_id = ? ",
                        new String[]{buslineId, myId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int index = cursor.getColumnIndex("stop_name");
                        // Only the stop names are collected, in the order SQLite returns the rows
                        // since the query has no ORDER BY; duplicate names are kept.
                        String title = index == -1 ? "" : cursor.getString(index);
                        list.add(title);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return list;
    }

    /**
     * 根据任务id获取上次站点记录
     *
     * @param buslineId
     * @param myId
     * @return
     */
    public synchronized ArrayList<Stop> getStopKnown(String buslineId, String myId) {
        // Like queryStopKnown, but builds a Stop per row with name, coordinates and stop id,
        // leaving the other Stop fields at whatever new Stop() gives them.
        ArrayList<Stop> list = new ArrayList<Stop>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery("select *from " + TABLE_STOP_KNOWN + " where busline_id = ? and my_id = ? ",
                        new String[]{buslineId, myId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Stop stop = new Stop();
                        int index = cursor.getColumnIndex("stop_name");
                        stop.stopName = index == -1 ? "" : cursor.getString(index);
                        index = cursor.getColumnIndex("pointX");
                        // pointX and pointY live in varchar columns and are read back with
                        // getDouble, so a stored "121.5" comes back as 121.5, and a missing column
                        // yields 0.
                        stop.pointX = index == -1 ? 0 : cursor.getDouble(index);
                        index = cursor.getColumnIndex("pointY");
                        stop.pointY = index == -1 ? 0 : cursor.getDouble(index);
                        index = cursor.getColumnIndex("stop_id");
                        stop.stopId = index == -1 ? 0 : cursor.getInt(index);
                        list.add(stop);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return list;
    }

    /**
     * 查询指定任务下所有运营记录
     *
     * @param username
     * @param buslineId
     * @return
     */
    public synchronized ArrayList<Section> querySectionByBuslineId(String username, String buslineId, String myId) {
        // Lists a task's sections, newest first by id, for the given user, busline_id and my_id.
        // An exception is also written through NoteUtils.writeToFile under the name db_catch, and
        // the sections read so far are returned.
        ArrayList<Section> sections = new ArrayList<Section>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery(
                        "select *from " + TABLE_SECTION + " where username = ? and busline_id = ? and my_id = ? order by id desc",
                        new String[]{username, buslineId, myId});
                if (cursor != null) {
                    getSectionList(cursor, sections);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NoteUtils.writeToFile(PublicUtil.getBuslineRootDirectory() + "/log", "db_catch", "1252行 " + e.getMessage());
        } finally {
            if (null != cursor) {
                /** 关闭 Cursor */
                cursor.close();
            }
            if (null != db) {
                /** 关闭 DB 链接 */
                db.close();
            }
        }
        return sections;
    }

    /**
     * 将游标数据保存到 List 中
     *
     * @param cursor
     * @param sections
     */
    private void getSectionList(Cursor cursor, ArrayList<Section> sections) {
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            int index = -1;
            index = cursor.getColumnIndex("id");
            // A missing id column gives -1 here, unlike the 0 used for stop ids.
            int id = index == -1 ? -1 : cursor.getInt(index);
            index = cursor.getColumnIndex("username");
            String username = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("busline_id");
            String buslineId = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("start_stop");
            String startStop = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("end_stop");
            String endStop = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("start_time");
            // Start and end time default to -1 when the column is missing; a section not yet
            // started or ended holds NULL there, which getLong reads as 0.
            Long startTime = index == -1 ? -1l : cursor.getLong(index);
            index = cursor.getColumnIndex("end_time");
            Long endTime = index == -1 ? -1l : cursor.getLong(index);
            index = cursor.getColumnIndex("mileage");
            double mileage = index == -1 ? 0 : cursor.getDouble(index);
            index = cursor.getColumnIndex("stop_num");
            int stopNum = index == -1 ? 0 : cursor.getInt(index);
            index = cursor.getColumnIndex("my_id");
            String myId = index == -1 ? "" : cursor.getString(index);

            Section section = new Section(id, buslineId, startStop, startTime, endStop, endTime, stopNum, mileage, username, myId);
            LogUtil.i(TAG, section.toString());
            sections.add(section);
        }
    }

    /**
     * 添加智能运营 Intelligence 记录
     *
     * @return
     */
    public long addIntelligence(BuslineIntelligence pBuslineIntelligence) {
        // Creates a stand-alone intelligence task in two inserts: first a busline row with
        // task_type 1 and an empty busline_id, then an intelligence row whose bus_id is the new
        // busline row id. Returns the intelligence row id; 0 when the database was not open, the
        // busline insert failed or an exception occurred, and -1 if only the second insert fails.
        SQLiteDatabase db = null;
        try {
            // The argument's positionX and positionY are overwritten with their encoded form, so
            // after this call the caller's object holds encoded coordinates.
            String encodedDx = StringUtils.encode(pBuslineIntelligence.positionX);
            String encodedDy = StringUtils.encode(pBuslineIntelligence.positionY);
            pBuslineIntelligence.positionX = encodedDx;
            pBuslineIntelligence.positionY = encodedDy;
            long result = 0;
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 用户名 */
                values.put("username", pBuslineIntelligence.username);
                /** 智能运营唯一编号 */
                values.put("busline_id", "");
                /** 智能运营名称 */
                values.put("busline_name", pBuslineIntelligence.buslineName);
                /** 城市编码 */
                values.put("adcode", pBuslineIntelligence.adcode);
                /** 起点 */
                values.put("start_stop", pBuslineIntelligence.startStopName);
                /** 终点 */
                values.put("end_stop", pBuslineIntelligence.endStopName);
                /** 上送任务时间 */
                values.put("overtime", pBuslineIntelligence.overtime);
                // Type 1 is the value for which updateIntelligence later routes edits to
                // updateNewLine.
                values.put("task_type", 1);

                long buslineResult = db.insert(TABLE_BUSLINE, null, values);
                LogUtil.i(TAG, "addIntelligence--->" + buslineResult);
                // SQLiteDatabase.insert returns -1 on failure, so a positive id is required before
                // the dependent row is written; the two inserts are not in a transaction, so a
                // failed second insert leaves the busline row in place.
                if (buslineResult > 0) {
                    ContentValues contentValues = new ContentValues();
                    /** 用户名 */
                    contentValues.put("username", pBuslineIntelligence.username);
                    /** 智能运营关联任务id */
                    contentValues.put("bus_id", buslineResult);
                    /** 智能运营名称 */
                    contentValues.put("busline_name", pBuslineIntelligence.buslineName);
                    /** 城市编码 */
                    contentValues.put("adcode", pBuslineIntelligence.adcode);
                    /** 起点 */
                    contentValues.put("start_stop", pBuslineIntelligence.startStopName);
                    /** 终点 */
                    contentValues.put("end_stop", pBuslineIntelligence.endStopName);
                    /** 上送任务时间 */
                    contentValues.put("overtime", pBuslineIntelligence.overtime);
                    /** 采集点坐标X */
                    contentValues.put("position_x", pBuslineIntelligence.positionX);
                    /** 采集点坐标Y */
                    contentValues.put("position_y", pBuslineIntelligence.positionY);
                    /** GPS时间 */
                    contentValues.put("gps_time", pBuslineIntelligence.gpsTime);
                    /** 采集点方向角 */
                    contentValues.put("orientation", pBuslineIntelligence.orientation);
                    /** 备注信息 */
                    contentValues.put("remark", pBuslineIntelligence.remark);
                    /** 图片路径1 */
                    contentValues.put("pic_path1", pBuslineIntelligence.picPath1);
                    /** 图片路径2 */
                    contentValues.put("pic_path2", pBuslineIntelligence.picPath2);
                    /** 图片路径3 */
                    contentValues.put("pic_path3", pBuslineIntelligence.picPath3);
                    // Only the intelligence row id is returned; the busline row id is only logged.
                    result = db.insert(TABLE_INTELLIGENCE, null, contentValues);
                    LogUtil.i(TAG, "addIntelligence--->" + result);
                }

            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * 根据 任务ID 和 用户名 查询智能运营信息
     *
     * @param busId
     * @param username
     * @return
     */
    public BuslineIntelligence queryIntelligence(String busId, String username) {
        // Looks up the intelligence record for a busline row id and user; returns the first row
        // built by getBuslineIntelligence, or null when there is none or the query fails.
        BuslineIntelligence intelligence = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery(
                        "select * from " + TABLE_INTELLIGENCE + " where username = ? and bus_id = ? ",
                        new String[]{username, busId});
                if (cursor != null) {
                    intelligence = getBuslineIntelligence(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                /** 关闭 Cursor 集合 */
                cursor.close();
            }
            if (null != db) {
                /** 关闭 DB 链接 */
                db.close();
            }
        }
        return intelligence;
    }

    /**
     * 将 Cursor 第一条记录转换 BuslineIntelligence
     *
     * @param cursor
     * @return
     */
    private BuslineIntelligence getBuslineIntelligence(Cursor cursor) {
        // Reads only the first row of the cursor into a BuslineIntelligence, or returns null for
        // an empty cursor. Missing columns become empty text or 0, and the coordinates are decoded
        // after construction.
        BuslineIntelligence intelligence = null;
        if (cursor != null && cursor.moveToNext()) {
            int index = -1;
            index = cursor.getColumnIndex("id");
            String id = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("username");
            String username = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("busline_name");
            String buslineName = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("bus_id");
            String busId = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("adcode");
            String adcode = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("start_stop");
            String startStopName = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("end_stop");
            String endStopName = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("overtime");
            long overtime = index == -1 ? 0 : cursor.getLong(index);
            index = cursor.getColumnIndex("gps_time");
            long gpsTime = index == -1 ? 0 : cursor.getLong(index);
            index = cursor.getColumnIndex("position_x");
            String positionX = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("position_y");
            String positionY = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("orientation");
            String orientation = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("remark");
            String remark = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("pic_path1");
            String picPath1 = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("pic_path2");
            String picPath2 = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("pic_path3");
            String picPath3 = index == -1 ? "" : cursor.getString(index);
            index = cursor.getColumnIndex("busline_new_name");
            String busLineNewName = index == -1 ? "" : cursor.getString(index);
            intelligence = new BuslineIntelligence(id, username, buslineName, busId, adcode, startStopName, endStopName, overtime, gpsTime,
                    positionX,
                    positionY,
                    orientation, remark, picPath1, picPath2, picPath3, busLineNewName);
            intelligence.positionX = StringUtils.decode(intelligence.positionX);
            intelligence.positionY = StringUtils.decode(intelligence.positionY);
            LogUtil.i(TAG, intelligence.toString());
        }
        return intelligence;
    }

    /**
     * 新增智能运营数据
     *
     * @param pBusline
     * @param pBuslineIntelligence
     * @return
     */
    public int addIntelligence(Busline pBusline, BuslineIntelligence pBuslineIntelligence, int intellingenceType) {
        // Encodes the argument's coordinates in place and then dispatches by type: 3 goes to
        // stopTransitBusline, 2 to changeBuslineName and 7 to busFanTransitBusline, while any
        // other value returns -1 without touching the database. Each branch returns the number of
        // busline rows whose task_type it changed, or -1.
        pBuslineIntelligence.positionX = StringUtils.encode(pBuslineIntelligence.positionX);
        pBuslineIntelligence.positionY = StringUtils.encode(pBuslineIntelligence.positionY);
        int result = -1;
        if (pBuslineIntelligence != null) {
            switch (intellingenceType) {
                case 3:
                    result = stopTransitBusline(pBusline, pBuslineIntelligence);
                    break;
                case 2:
                    result = changeBuslineName(pBusline, pBuslineIntelligence);
                    break;
                case 7:
                    result = busFanTransitBusline(pBusline, pBuslineIntelligence);
                    break;
            }
        }
        return result;
    }

    /**
     * 更新 试运营任务信息
     *
     * @param pBuslineIntelligence
     * @param type
     * @return
     */
    public int updateIntelligence(BuslineIntelligence pBuslineIntelligence, int type) {
        // Dispatches an edit of an existing intelligence record by type: 1 updates both the
        // busline and intelligence rows, 3 and 7 update only the remark, and 2 updates the new
        // name and remark. Any other type, or a null record, gives -1.
        int result = -1;
        if (pBuslineIntelligence != null) {
            switch (type) {
                case 1:
                    //全新任务
                    result = updateNewLine(pBuslineIntelligence);
                    break;
                case 3:
                    //停运
                    result = updateStopLine(pBuslineIntelligence);
                    break;
                // Type 7 shares the remark-only update with type 3, so no other field of a type 7
                // record changes through this method.
                case 7:
                    //拍照任务
                    result = updateStopLine(pBuslineIntelligence);
                    break;
                case 2:
                    //改名任务
                    result = updateChangeLine(pBuslineIntelligence);
                    break;
            }
        }
        return result;
    }

    /**
     * Replaces only the remark of the intelligence row matched by username and the record's own
     * id; returns the rows changed, or -1 for a closed database or an exception.
     */
    private synchronized int updateStopLine(BuslineIntelligence pBuslineIntelligence) {
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                /** 智能运营备注 */
                contentValues.put("remark", pBuslineIntelligence.remark);
                // id here is the intelligence row's own id as a string; bus_id and the busline row
                // play no part.
                String[] values = new String[]{pBuslineIntelligence.username, pBuslineIntelligence.id};

                //更新智能运营信息
                return db.update(TABLE_INTELLIGENCE, contentValues, "username = ? and id = ?", values);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 更新任务信息 , 新增任务
     *
     * @param pBuslineIntelligence
     * @return
     */
    private int updateNewLine(BuslineIntelligence pBuslineIntelligence) {
        // Applies a rename to both tables: the busline row found through bus_id gets the new name
        // and start and end stops, then the intelligence row found through its own id gets the
        // same values plus remark and busline_new_name. The busline update count is only logged;
        // the result is the intelligence update count, or -1.
        LogUtil.i(TAG, pBuslineIntelligence.toString());
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                /** 新名称 */
                ContentValues contentValues = new ContentValues();
                contentValues.put("busline_name", pBuslineIntelligence.buslineNewName);
                /** 起点 */
                contentValues.put("start_stop", pBuslineIntelligence.startStopName);
                /** 终点 */
                contentValues.put("end_stop", pBuslineIntelligence.endStopName);
                // bus_id is turned into text by concatenation with an empty string so it can be
                // bound; a bus_id that matches no busline row still lets the second update run.
                int busStatus = db.update(TABLE_BUSLINE, contentValues, "username = ? and id = ?",
                        new String[]{pBuslineIntelligence.username, pBuslineIntelligence.bus_id + ""});

                LogUtil.i(TAG, "bus_id:" + busStatus);
                ContentValues values = new ContentValues();
                /** 智能运营名称 */
                values.put("busline_name", pBuslineIntelligence.buslineNewName);
                /** 起点 */
                values.put("start_stop", pBuslineIntelligence.startStopName);
                /** 终点 */
                values.put("end_stop", pBuslineIntelligence.endStopName);
                /** 智能运营备注 */
                values.put("remark", pBuslineIntelligence.remark);
                /** 智能运营新名称 */
                values.put("busline_new_name", pBuslineIntelligence.buslineNewName);
                //更新智能运营信息
                return db.update(TABLE_INTELLIGENCE, values, "username = ? and id = ?",
                        new String[]{pBuslineIntelligence.username, pBuslineIntelligence.id});
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Stores only busline_new_name and remark on the intelligence row; unlike updateNewLine, the
     * busline row keeps its name.
     */
    private int updateChangeLine(BuslineIntelligence pBuslineIntelligence) {
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 智能运营新名称 */
                values.put("busline_new_name", pBuslineIntelligence.buslineNewName);
                /** 智能运营备注 */
                values.put("remark", pBuslineIntelligence.remark);
                //更新智能运营信息
                return db.update(TABLE_INTELLIGENCE, values, "username = ? and id = ?",
                        new String[]{pBuslineIntelligence.username, pBuslineIntelligence.id});
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 更新任务状态
     *
     * @param myId
     * @param status
     * @return
     */
    public synchronized int updateLineStatusByMyId(String myId, int status) {
        // Sets status on every busline row with this my_id, so rows sharing a my_id all change
        // together; returns the count, or -1 for a closed database or an exception.
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                /** 任务状态 */
                contentValues.put("status", status);
                //更新任务状态
                return db.update(TABLE_BUSLINE, contentValues, "my_id = ?", new String[]{myId});
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Turns a task back into a normal one: task_type becomes 0 on the rows with its my_id, and
     * only if at least one changed are its intelligence rows deleted by bus_id. Returns the number
     * of intelligence rows removed, or -1 when no busline row matched, the database was closed or
     * an exception occurred.
     */
    public int restoreBulineTaskTypeAndDelIntelligence(Busline buslineCurrent) {
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                /** 任务种类 */
                contentValues.put("task_type", 0);
                //更新任务表 task_type == 0 -- 正常任务
                int busStatus = db.update(TABLE_BUSLINE, contentValues, " my_id = ?", new String[]{buslineCurrent.myId});
                //删除智能运营表Task id所对应的记录
                if (busStatus > 0) {
                    // The delete is keyed on the busline row id while the update above is keyed on
                    // my_id, so both fields of buslineCurrent must be filled.
                    int deleteLineRes = db.delete(TABLE_INTELLIGENCE, "bus_id = ?", new String[]{buslineCurrent.id});
                    return deleteLineRes;
                }
            }
            return -1;
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }


    /**
     * 将任务转变成 改名任务 ,添加相关数据
     *
     * @param pBusline
     * @param pBuslineIntelligence
     * @return
     */
    private int changeBuslineName(Busline pBusline,
                                  BuslineIntelligence pBuslineIntelligence) {
        // Converts a task into a rename task: every busline row with its my_id gets task_type 2,
        // and only then is an intelligence row inserted with bus_id set to the task's row id and
        // the already encoded coordinates. Returns the busline update count, or -1 when nothing
        // matched or on failure.
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 任务种类 */
                values.put("task_type", 2);
                // The match is on my_id alone, so every busline row sharing that my_id is
                // switched.
                int updateResult = db.update(TABLE_BUSLINE, values, " my_id = ?", new String[]{pBusline.myId});
                if (updateResult > 0) {
                    ContentValues contentValues = new ContentValues();
                    /** 用户名 */
                    contentValues.put("username", pBuslineIntelligence.username);
                    /** 智能运营关联任务id */
                    contentValues.put("bus_id", pBusline.id);
                    /** 智能运营名称 */
                    contentValues.put("busline_name", pBuslineIntelligence.buslineName);
                    /** 城市编码 */
                    contentValues.put("adcode", pBuslineIntelligence.adcode);
                    /** 起点 */
                    contentValues.put("start_stop", pBuslineIntelligence.startStopName);
                    /** 终点 */
                    contentValues.put("end_stop", pBuslineIntelligence.endStopName);
                    /** 上送任务时间 */
                    contentValues.put("overtime", pBuslineIntelligence.overtime);
                    /** 智能运营关联任务id */
                    contentValues.put("bus_id", pBusline.id);
                    /** 采集点坐标X */
                    contentValues.put("position_x", pBuslineIntelligence.positionX);
                    /** 采集点坐标Y */
                    contentValues.put("position_y", pBuslineIntelligence.positionY);
                    /** GPS时间 */
                    contentValues.put("gps_time", pBuslineIntelligence.gpsTime);
                    /** 采集点方向角 */
                    contentValues.put("orientation", pBuslineIntelligence.orientation);
                    /** 备注信息 */
                    contentValues.put("remark", pBuslineIntelligence.remark);
                    /** 图片路径1 */
                    contentValues.put("pic_path1", pBuslineIntelligence.picPath1);
                    /** 图片路径2 */
                    contentValues.put("pic_path2", pBuslineIntelligence.picPath2);
                    /** 图片路径3 */
                    contentValues.put("pic_path3", pBuslineIntelligence.picPath3);
                    /** 新线路名称 */
                    contentValues.put("busline_new_name", pBuslineIntelligence.buslineNewName);
                    // The insert result is only logged; a failed insert does not change the return
                    // value, so the busline row can be type 2 with no intelligence row.
                    long intelligenceRes = db.insert(TABLE_INTELLIGENCE, null, contentValues);
                    LogUtil.i(TAG, "updateResult:" + updateResult + " intelligenceId:" + intelligenceRes);
                    return updateResult;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 将任务类型更新为 7 ,添加相关数据
     *
     * @param pBusline
     * @param pBuslineIntelligence
     * @return
     */
    private int busFanTransitBusline(Busline pBusline, BuslineIntelligence pBuslineIntelligence) {
        // Converts a task into type 7 by matching username, busline_id, busline_name and my_id
        // together, then adds a short intelligence row holding username, bus_id taken from the
        // intelligence record rather than from pBusline, the task name and the remark;
        // coordinates, times and pictures are not stored.
        LogUtil.i(TAG, pBusline.toString() + "/r/n" + pBuslineIntelligence.toString());
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 任务种类 */
                values.put("task_type", 7);
                // All four fields must equal the stored row, so a task whose name changed since it
                // was loaded matches nothing and the method returns -1 without inserting.
                int updateResult = db.update(TABLE_BUSLINE, values,
                        "username = ? and busline_id = ? and busline_name = ? and my_id = ?",
                        new String[]{pBusline.username, pBusline.buslineId, pBusline.buslineName, pBusline.myId});
                if (updateResult > 0) {
                    ContentValues contentValues = new ContentValues();
                    /** 用户名 */
                    contentValues.put("username", pBuslineIntelligence.username);
                    /** 智能运营关联任务id */
                    contentValues.put("bus_id", pBuslineIntelligence.bus_id);
                    /** 智能运营名称 */
                    contentValues.put("busline_name", pBusline.buslineName);
                    /** 备注信息 */
                    contentValues.put("remark", pBuslineIntelligence.remark);
                    // As in the other conversions, the insert result is ignored and the busline
                    // update count is returned.
                    db.insert(TABLE_INTELLIGENCE, null, contentValues);
                    return updateResult;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }


    /**
     * 将正常任务 转变成  停运任务 ,添加相关数据
     *
     * @param pBusline
     * @param pBuslineIntelligence
     * @return
     */
    private int stopTransitBusline(Busline pBusline, BuslineIntelligence pBuslineIntelligence) {
        // Converts a normal task into a stopped one, type 3, matching the busline row on the same
        // four fields as busFanTransitBusline, then inserts a full intelligence row linked by
        // bus_id to pBusline.id. Unlike changeBuslineName it stores no busline_new_name.
        LogUtil.i(TAG, pBusline.toString() + "/r/n" + pBuslineIntelligence.toString());
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                /** 任务种类 */
                values.put("task_type", 3);
                int updateResult = db.update(TABLE_BUSLINE, values,
                        "username = ? and busline_id = ? and busline_name = ? and my_id = ?",
                        new String[]{pBusline.username, pBusline.buslineId, pBusline.buslineName, pBusline.myId});
                if (updateResult > 0) {
                    ContentValues contentValues = new ContentValues();
                    /** 用户名 */
                    contentValues.put("username", pBuslineIntelligence.username);
                    /** 智能运营关联任务id */
                    contentValues.put("bus_id", pBusline.id);
                    /** 智能运营名称 */
                    contentValues.put("busline_name", pBuslineIntelligence.buslineName);
                    /** 城市编码 */
                    contentValues.put("adcode", pBuslineIntelligence.adcode);
                    /** 起点 */
                    contentValues.put("start_stop", pBuslineIntelligence.startStopName);
                    /** 终点 */
                    contentValues.put("end_stop", pBuslineIntelligence.endStopName);
                    /** 上送任务时间 */
                    contentValues.put("overtime", pBuslineIntelligence.overtime);
                    /** 采集点坐标X */
                    contentValues.put("position_x", pBuslineIntelligence.positionX);
                    /** 采集点坐标Y */
                    contentValues.put("position_y", pBuslineIntelligence.positionY);
                    /** GPS时间 */
                    contentValues.put("gps_time", pBuslineIntelligence.gpsTime);
                    /** 采集点方向角 */
                    contentValues.put("orientation", pBuslineIntelligence.orientation);
                    /** 备注信息 */
                    contentValues.put("remark", pBuslineIntelligence.remark);
                    /** 图片路径1 */
                    contentValues.put("pic_path1", pBuslineIntelligence.picPath1);
                    /** 图片路径2 */
                    contentValues.put("pic_path2", pBuslineIntelligence.picPath2);
                    /** 图片路径3 */
                    contentValues.put("pic_path3", pBuslineIntelligence.picPath3);
                    LogUtil.i(TAG, "picPath3:" + pBuslineIntelligence.picPath3);
                    // The insert result is discarded; the returned value is the count of busline
                    // rows moved to type 3.
                    db.insert(TABLE_INTELLIGENCE, null, contentValues);
                    return updateResult;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * 通过任务ID 获取 智能运营信息对象
     *
     * @param id
     * @return
     */
    public BuslineIntelligence getIntelligenceById(String id) {
        // Finds one intelligence record by its own row id rather than by bus_id, returning null
        // when absent or on an error.
        BuslineIntelligence intelligence = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery(
                        "select * from " + TABLE_INTELLIGENCE + " where id= ?",
                        new String[]{String.valueOf(id)});
                if (cursor != null) {
                    intelligence = getBuslineIntelligence(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return intelligence;
    }

    /**
     * 根据任务查询站点数量
     * stop  busline_id : 任务ID   stop_type : 站点类型 ,    section_id : 片段id
     *
     * @param pBusline
     */
    public synchronized void getTotalFromSection(Busline pBusline) {
        // Counts a task's distinct stop names and writes the result to pBusline.totalStopNum
        // instead of returning it. Sections holding exactly one stop row are left out of the
        // count.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDBHelper(mContext).getReadableDatabase();
            if (null != db && db.isOpen()) {
                StringBuffer buffer = new StringBuffer();
                // The outer query counts distinct stop_name values among the task's stops whose
                // section is not in the excluded set built below.
                buffer.append("select count(DISTINCT stop_name) as totalStopNum from stop where my_id=?");
                buffer.append(" and section_id not in");
                buffer.append("(select section_id from stop where section_id in");
                buffer.append("(select id from section where my_id=?");
                // The excluded set is every section of the task, found through section.my_id, that
                // has exactly one stop row. Example: section 10 with stops A, B, B and section 11
                // with stop C give the excluded set {11} and a count of 2, for A and B.
                buffer.append(") group by section_id having count(*)=1"); //去掉只有一个点的片段
                buffer.append(")");
                String myId = String.valueOf(pBusline.myId);
                // The same my_id is bound twice, once for the outer stop filter and once for the
                // section subquery.
                cursor = db.rawQuery(buffer.toString(), new String[]{myId, myId});
                if (cursor != null) {
                    int totalStopNum = 0;
                    while (cursor != null && cursor.moveToNext()) {
                        int index = cursor.getColumnIndex("totalStopNum");
                        int count = index == -1 ? 0 : cursor.getInt(index);
                        // The aggregate yields one row; a count of 0 or 1 is not added, so a task
                        // with one distinct stop name ends with totalStopNum 0, while 2 or more is
                        // kept as it is.
                        if (count > 1) {
                            totalStopNum += count;
                        }
                    }
                    // totalStopNum is assigned only when the query ran; for a closed database or
                    // an exception the field keeps its previous value.
                    pBusline.totalStopNum = totalStopNum;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
    }


    /**
     * 根据任务编号获取任务
     *
     * @param pMyId
     * @return
     */
    public synchronized Busline getBuslineByMyId(String pMyId) {
        // Loads the task with this my_id through getBuslineList and returns its first row, or null
        // if none matched or on failure; with no ORDER BY, which of several rows sharing a my_id
        // comes first is left to SQLite.
        ArrayList<Busline> llists = new ArrayList<Busline>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取打开链接
            db = getDBHelper(mContext).getWritableDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.rawQuery(
                        "select *from " + TABLE_BUSLINE + " where my_id = ? ",
                        new String[]{pMyId});
                if (cursor != null) {
                    getBuslineList(cursor, llists);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                /** 关闭指针 */
                cursor.close();
            }
            if (null != db) {
                /** 关闭链接 */
                db.close();
            }
        }
        return llists.size() > 0 ? llists.get(0) : null;
    }

}
