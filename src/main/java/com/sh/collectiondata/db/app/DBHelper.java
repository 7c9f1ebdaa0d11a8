/*
 * Opens a SQLite file kept under the app's root directory and creates the localtask and msgTab
 * tables on first open. On a version increase it rebuilds localtask by renaming it, recreating the
 * schema, copying the rows across and dropping the copy, all inside one transaction.
 * SQLiteOpenHelper decides when onCreate and onUpgrade run by comparing the stored version with
 * DATABASE_VERSION.
 */
package com.sh.collectiondata.db.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sh.collectiondata.utils.CollectionDataPublicUtil;

import java.io.File;

/**
 * 数据库，方便后面的数据库操作及升级
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	/**
	 * This is an absolute path, so the database lives in that directory rather than in the app's
	 * private database folder, and its database subdirectory must exist before the first open.
	 */
	private final static String DATABASE_NAME = CollectionDataPublicUtil.getRootDirectory()+"/database/mission.db";
	private final static int DATABASE_VERSION = 2;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	//判断文件是否存在
	public boolean  isDbFileExit(){
		File  file = new File(DATABASE_NAME);
		
		if (file.exists()) {
			return  true;
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists localtask(id integer primary key autoincrement, "
				+ "username varchar(30), " + "longitude varchar(30), "
				+ "latitude varchar(30), " + "satellites varchar(4), "
				+ "taskname varchar(100),  " + "savetime varchar(30), "
				+ "tasktype varchar(4), " + "photopath varchar(64), "
				+ "taskid varchar(30), " + "phototime varchar(30), "
				+ "gpstime varchar(30), " + "code varchar(30), "
				+ "endtime varchar(30), " + "addresstype varchar(8), "
				+ "adcode varchar(30)," 
				+ "pointAccury float(4),"
				+ "orientation float(4),"
				+ "state tinyint,"
				+ "baseId varchar(30),"
				+ "tokenId varchar(40),"
				+ "versionCode varchar(30)," 
				+ "recommend varchar(8),"
				+ "scoreId varchar(30),"
				+ "positionX varchar(30),"
				+ "positionY varchar(30),"
				+ "positionZ varchar(30),"
				+ "fullPhotoPath varchar(64),"
				+ "composePhotoPath varchar(64),"
				+ "score varchar(30))");

		db.execSQL("create table if not exists msgTab(id integer primary key autoincrement, "
				+ "username varchar(20)," 
				+ "msgTitle varchar(100),"
				+ "msgContent varchar(1000),"
				+ "msgTime varchar(20)," 
				+ "msgType varchar(10),"
				+ "msgState tinyint,"
				+ "extra varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this check
		// holds there; only localtask is rebuilt and msgTab is left as it is.
		if (oldVersion < newVersion) {
			upgradeTables(db, "localtask");
		}
	}

	/**
	 * 数据库升级
	 * @param mDb
	 * @param tableName
	 */
	protected void upgradeTables(SQLiteDatabase mDb, String tableName) {
		try {
			mDb.beginTransaction();
			// For localtask this gives localtask_temp. The rename frees the name so onCreate can
			// build the current schema, while create table if not exists leaves msgTab untouched.
			String temp_table_name = tableName + "_temp";
			// 1.重命名旧表
			String alterTable = "ALTER TABLE " + tableName + " RENAME TO "
					+ temp_table_name;
			mDb.execSQL(alterTable);
			// 2.创建新表
			onCreate(mDb);
			// 3.导入旧表数据
			String importData = "INSERT INTO " + tableName + " SELECT * FROM "
					+ temp_table_name;
			// SELECT * copies by column position, so the old table needs the same number of
			// columns as the new one; otherwise execSQL throws, the exception is printed and the
			// transaction is rolled back.
			mDb.execSQL(importData);
			// 4.刪除旧表
			String dropTable = "DROP TABLE IF EXISTS " + temp_table_name;
			mDb.execSQL(dropTable);
			mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If setTransactionSuccessful has not run, endTransaction undoes the rename and any
			// partial copy, leaving the old table in place.
			mDb.endTransaction();
		}
	}
}
