/*
 * Wraps the localtask database, opened through DBHelper, as a lazily created shared instance. On
 * construction it checks whether localtask exists and then either creates it or adds each later
 * column it lacks, with one ALTER TABLE per missing column. Most methods open a writable database
 * from the helper and close it before returning, but checkColumnExist1 keeps the db field open
 * until closeDB is called. getInstance creates the database directory before the first
 * construction, and isDbFileExit drops the shared instance when the file is gone so the next
 * getInstance builds a new one.
 */
package com.sh.collectiondata.db.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sh.collectiondata.utils.CollectionDataPublicUtil;

import java.io.File;

/**
 * 
 * 已做任务数据库操作
 * 
 */
public class DBManager {

	private static DBManager dbManager;
	private String TAG = "DBManager";
	private Context mContext;
	/**
	 * Only checkColumnExist1 assigns this field, and closeDB closes and clears it.
	 */
	private SQLiteDatabase db = null;

	private DBHelper mDbHelper;

	public DBManager(Context pContext) {
		mContext = pContext;
		try{
			// Opening through DBHelper runs its onCreate on a new file, so localtask normally
			// exists here and the column check is the usual path; an exception in either branch is
			// printed and construction still completes.
			if(!tabbleIsExist("localtask")){
				createTable();
			}else{
				checkAndAddColumn();
			}
	} catch(Exception e){
			e.printStackTrace();
	}
}

	public static DBManager getInstance(Context pContext) {
		if (dbManager == null) {
			// The directory must exist before DBHelper opens the file inside it.
			mkdirDBFile();
			dbManager = new DBManager(pContext);
		} else {
			// Only mContext is replaced here; a helper that has already been built keeps the
			// context it was created with.
			dbManager.mContext = pContext;
		}
		return dbManager;
	}


	/**
	 * 检查localtask表中后加的各列是否存在，如果不存在，则添加这些列
	 */
	private void checkAndAddColumn() {
		// 检查tokenId列是否存在
		if (!checkColumnExists("localtask", "tokenId")) {
			// 如果tokenId列不存在，则添加这一列
			insertColumn("tokenId", "varchar(40)");
		}
		// 检查versionCode列是否存在
		if (!checkColumnExists("localtask", "versionCode")) {
			// 如果versionCode列不存在，则添加这一列
			insertColumn("versionCode", "varchar(30)");
		}
		// 检查recommend列是否存在
		if (!checkColumnExists("localtask", "recommend")) {
			// 如果recommend列不存在，则添加这一列
			insertColumn("recommend", "varchar(8)");
		}
		// 检查scoreId列是否存在
		if (!checkColumnExists("localtask", "scoreId")) {
			// 如果scoreId列不存在，则添加这一列
			insertColumn("scoreId", "varchar(30)");
		}
		if (!checkColumnExists("localtask", "positionX")) {
			// 如果positionX列不存在，则添加这一列
			insertColumn("positionX", "varchar(30)");
		}
		if (!checkColumnExists("localtask", "positionY")) {
			// 如果positionY列不存在，则添加这一列
			insertColumn("positionY", "varchar(30)");
		}
		if (!checkColumnExists("localtask", "positionZ")) {
			// 如果positionZ列不存在，则添加这一列
			insertColumn("positionZ", "varchar(30)");
		}
		if (!checkColumnExists("localtask", "fullPhotoPath")) {
			// 如果fullPhotoPath列不存在，则添加这一列
			insertColumn("fullPhotoPath", "varchar(64)");
		}
		if (!checkColumnExists("localtask", "composePhotoPath")) {
			// 如果composePhotoPath列不存在，则添加这一列
			insertColumn("composePhotoPath", "varchar(64)");
		}
		// score is checked by column name rather than with the LIKE test, because the pattern
		// %score% also matches scoreId and would report score as present when it is not.
		if (!checkColumnExist1("localtask", "score")) {
			// 如果score列不存在，则添加这一列
			insertColumn("score", "varchar(30)");
		}

	}

	/**
	 * 插入新列到数据库表中
	 * 
	 * @param columnName
	 *            列名
	 * @param columnType
	 *            列类型
	 */
	private void insertColumn(String columnName, String columnType) {
		SQLiteDatabase mDb = getDBHelper(mContext).getWritableDatabase();
		if (mDb.isOpen()) {
			String sql = "ALTER TABLE localtask ADD " + columnName + " "
					+ columnType;
			// Each call opens, alters and closes the database, so a run that adds several columns
			// reopens it once per column.
			mDb.execSQL(sql);
			mDb.close();
		}
	}

	private void createTable() {
		SQLiteDatabase db = getDBHelper(mContext).getWritableDatabase();
		if (db.isOpen()) {
			// This has the same columns in the same order as DBHelper.onCreate, and that order
			// matters because DBHelper's upgrade copies rows with SELECT *.
			String sql = "create table if not exists localtask(id integer primary key autoincrement, "
					+ "username varchar(20), "
					+ "longitude varchar(30), "
					+ "latitude varchar(30), "
					+ "satellites varchar(4), "
					+ "taskname varchar(100),  "
					+ "savetime varchar(30), "
					+ "tasktype varchar(4), "
					+ "photopath varchar(64), "
					+ "taskid varchar(30), "
					+ "phototime varchar(30), "
					+ "gpstime varchar(30), "
					+ "code varchar(30), "
					+ "endtime varchar(30), "
					+ "addresstype varchar(8), "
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
				    + "score varchar(30))";
			db.execSQL(sql);
			db.close();
		}
	}
	
	/**
	 * 	判断表是否存在
	 * @param tableName
	 * @return
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		SQLiteDatabase db = getDBHelper(mContext).getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				// The table is counted in sqlite_master with the trimmed name bound as a
				// parameter; a failing query leaves the result false.
				String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
				cursor = db.rawQuery(sql, new String[] {tableName.trim()});
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}

			} catch (Exception e) {
				// ignore
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// Because the database is closed here, each later helper call reopens it.
				db.close();
			}
		}
		return result;
	}

	
	private boolean checkColumnExists(String tableName, String columnName) {
        SQLiteDatabase mDb = getDBHelper(mContext).getWritableDatabase();
        boolean result = false;
        if(mDb.isOpen()) {
            Cursor cursor = null;
            try {
                String sql = "select * from sqlite_master where name = ? and sql like ?";
                // This is a substring match on the table's CREATE statement, so any column name or
                // other text that contains columnName counts as a match.
                cursor = mDb.rawQuery(sql, new String[] {tableName, "%" + columnName + "%"});
                result = null != cursor && cursor.moveToFirst();
            } catch (Exception e) {
                // ignore 
            } finally {
                if(null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            mDb.close();
        }
        return result;
    }
	
	/**
     * 判断某张表中是否存在指定的字段
     *
     * @param tableName 表名
     * @param columnName 字段名
     * @return
     */
    private boolean checkColumnExist1(String tableName, String  columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // Reuses the db field, which stays open after this method until closeDB runs.
            if(null==db){
            	db = getDBHelper(mContext).getWritableDatabase();
            }
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so
            // getColumnIndex gives -1 only when the column is absent.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0" ;
            cursor = db.rawQuery(sql,null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
        }catch (Exception e){
        	// ignore 
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            	}
    	}
        return  result ;
    }
	public static boolean mkdirDBFile() {
		String rootDirPath =  CollectionDataPublicUtil.getRootDirectory();
		String mDir = rootDirPath + "/database";
		File watchDir = new File(mDir);
		if (!watchDir.exists()) {
			// mkdir creates only the last directory level, so the root directory must already
			// exist; the method returns true whether or not the directory was made.
			watchDir.mkdir();
		}
		return true;
	}

	/**
	 * close db
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}

	private DBHelper getDBHelper(Context pContext) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(pContext);
		}
		return mDbHelper;
	}
	
	 public boolean  isDbFileExit(){
		// mDbHelper is set during construction through tabbleIsExist, so this checks the path
		// DBHelper fixed when its class loaded.
		boolean judge =  mDbHelper.isDbFileExit();
		if(!judge){
			 // Clearing both references makes the next getInstance recreate the directory and a
			 // new manager, which then recreates localtask.
			 mDbHelper=null;
			 dbManager=null;
			 
		}
		return  judge;
	 }
	
}
