/*
 * Opens the bus-line collection SQLite database and keeps its schema current: onCreate builds
 * seven tables from DBManager's SQL on a fresh install, and onUpgrade moves an older database
 * forward one version at a time. The Android open helper calls these itself when the database is
 * first opened. Private helpers can encode the orientation column of intelligence and stop rows,
 * and can rebuild a table by renaming, recreating and copying it inside one transaction.
 */
package com.sh.collection.busline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Built from the root directory that PublicUtil returns plus a database subfolder.
     */
    public static final String DATABASE_NAME = PublicUtil.getRootDirectory() + "/database/BuslineCollect.db";
    /**
     * Raising this makes the helper call onUpgrade with the stored version as oldVersion, so each
     * schema change needs both a step there and a matching change to the create SQL.
     */
    public static final int DATABASE_VERSION = 13;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("liuji", "DBHelper --> onCreate--> sql:" + DBManager.createBuslineTableSQL);
        // A fresh install skips onUpgrade, so these create statements must already contain every
        // column the upgrade steps add.
        db.execSQL(DBManager.createBuslineTableSQL);
        db.execSQL(DBManager.createStopKnownTableSQL);
        db.execSQL(DBManager.createSectionTableSQL);
        db.execSQL(DBManager.createStopTableSQL);
        db.execSQL(DBManager.createIntelligenceTableSQL);
        db.execSQL(DBManager.createErrorTableSQL);
        db.execSQL(DBManager.createPhotoTableSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不能破坏老数据啊。。。

        // 逐级升级；新建的photo表已含后续新增的列
        boolean hasCreatePhotoTable = false;
        // Each block moves oldVersion one step forward so the later ifs also run; for example, a
        // version 4 database runs the steps for 4 through 10 in order.
        if (1 == oldVersion) {
            db.execSQL(DBManager.createErrorTableSQL);
            oldVersion = 2;
        }
        if (2 == oldVersion) {
            db.execSQL("ALTER TABLE stop ADD COLUMN positionMoment varchar(5)");
            db.execSQL("ALTER TABLE stop ADD COLUMN currentSpeed varchar(10)");
            oldVersion = 3;
        }
        if (3 == oldVersion) {
            db.execSQL("ALTER TABLE stop ADD COLUMN accuracy varchar(5)");
            oldVersion = 4;
        }
        if (4 == oldVersion) {
            db.execSQL("ALTER TABLE busline ADD COLUMN submit_status int(5)");
            db.execSQL("ALTER TABLE busline ADD COLUMN next_stop_name varchar(50)");
            db.execSQL("ALTER TABLE busline ADD COLUMN is_loop varchar(5)");
            db.execSQL("ALTER TABLE busline ADD COLUMN busline_type varchar(5)");
            db.execSQL("ALTER TABLE stop ADD COLUMN isGPSLocation int(5)");
            oldVersion = 5;
        }
        if (5 == oldVersion) {
            db.execSQL("ALTER TABLE stop ADD COLUMN isTaskStartStop int(5)");
            oldVersion = 6;
        }
        if (6 == oldVersion) {
            db.execSQL(DBManager.createPhotoTableSQL);
            // The flag makes steps 8 and 9 skip their photo ALTERs, since SQLite rejects adding a
            // column that already exists; a database starting at 7 or later still gets them.
            hasCreatePhotoTable = true;
            oldVersion = 7;
        }
        if (7 == oldVersion) {
            db.execSQL("ALTER TABLE busline ADD COLUMN predictPrice varchar(10)");
            db.execSQL("ALTER TABLE busline ADD COLUMN orgTotalMileage double(4)");
            db.execSQL("ALTER TABLE busline ADD COLUMN orgStopNum int(5)");
            oldVersion = 8;
        }
        if (8 == oldVersion) {
            if (!hasCreatePhotoTable) {
                db.execSQL("ALTER TABLE photo ADD COLUMN speed float");
            }
            db.execSQL("ALTER TABLE busline ADD COLUMN endX double(10)");
            db.execSQL("ALTER TABLE busline ADD COLUMN endY double(10)");
            db.execSQL("ALTER TABLE busline ADD COLUMN dispatchReason text");
            oldVersion = 9;
        }
        if (9 == oldVersion) {
            if (!hasCreatePhotoTable) {
                db.execSQL("ALTER TABLE photo ADD COLUMN crc varchar(20)");
            }
            oldVersion = 10;
        }
        if (10 == oldVersion) {
            db.execSQL("ALTER TABLE busline ADD COLUMN intervalTime varchar(20)");
            Log.i("liuji", "DBHelper --> onUpgrade--> updateDB!!!");
        }
    }

    /**
     * 加密intelligence表中orientation字段的值
     */
    private void encryptIntelligence(SQLiteDatabase db) {

        Cursor cursor = null;
        // Exceptions are swallowed and no transaction is used, so a failure part way leaves
        // earlier rows encoded and later ones untouched; running it twice encodes values again.
        try {
            // Reads every row's id and orientation, then rewrites each orientation with its
            // StringUtils.encode result through a bound-parameter update.
            cursor = db.rawQuery("select id, orientation from intelligence", null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String orientation = StringUtils.encode(cursor.getString(cursor.getColumnIndex("orientation")));
                String sql = "update intelligence set orientation=? where id=?";
                db.execSQL(sql, new Object[]{orientation, id});
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 加密stop表中orientation字段的值
     */
    private void encryptStop(SQLiteDatabase db) {

        Cursor cursor = null;
        try {
            // The same pass as encryptIntelligence but over the stop table, with the same partial
            // result on error and re-encoding on repeat calls.
            cursor = db.rawQuery("select id, orientation from stop", null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String orientation = StringUtils.encode(cursor.getString(cursor.getColumnIndex("orientation")));
                String sql = "update stop set orientation=? where id=?";
                db.execSQL(sql, new Object[]{orientation, id});
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 重建表并保留原有数据
     */
    private void upgradeTables(SQLiteDatabase db, String tableName) {
        // All four steps share one transaction; an exception skips setTransactionSuccessful, so
        // endTransaction rolls back and the table keeps its name and rows.
        try {
            db.beginTransaction();
            // 1.把原数据表的名字命名为临时表名
            String sql = "ALTER TABLE " + tableName + " RENAME TO " + tableName + "_temp";
            db.execSQL(sql);
            // 2.创建新数据表
            reCreateTable(db, tableName);
            // 3.把原数据表中的数据复制到新表中
            sql = "INSERT INTO " + tableName + " SELECT * FROM " + tableName + "_temp";
            // SELECT * copies by column position: a different column count makes the insert fail
            // and roll back, and a different order puts values in the wrong columns.
            db.execSQL(sql);
            // 4.删除临时表
            sql = "DROP TABLE IF EXISTS " + tableName + "_temp";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only busline, stop_known, section and intelligence have create SQL here; any other name, a
     * null database or an empty name creates nothing, so upgradeTables on such a table fails at
     * the copy and rolls back.
     */
    private void reCreateTable(SQLiteDatabase db, String tableName) {
        if (db != null && !TextUtils.isEmpty(tableName)) {
            if (tableName.equals("busline")) {
                db.execSQL(DBManager.createBuslineTableSQL);
            } else if (tableName.equals("stop_known")) {
                db.execSQL(DBManager.createStopKnownTableSQL);
            } else if (tableName.equals("section")) {
                db.execSQL(DBManager.createSectionTableSQL);
            } else if (tableName.equals("intelligence")) {
                db.execSQL(DBManager.createIntelligenceTableSQL);
            }
        }
    }
}
