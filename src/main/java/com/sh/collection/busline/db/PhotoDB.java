/*
 * Stores and reads photo records in the "photo" SQLite table, each tied to a stop id and a my_id
 * value. Each public method opens its own database through DBHelper and closes it before
 * returning, so no connection is shared between calls. On write, filename, coordinates and crc
 * pass through StringUtils.encode. On read they go back through StringUtils.decode, except
 * filenames ending in .jpg or .JPEG, which are returned as stored. Read methods answer any
 * exception with an empty list, savePhotoList answers with false, and the delete methods ignore
 * it.
 */
package com.sh.collection.busline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.autonavi.paipai.common.utils.CRC;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collection.busline.bean.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoDB {
	/**
	 * Each PhotoDB instance builds its own DBHelper from the Context given to the constructor.
	 */
	private DBHelper dataBaseHelper;

	public PhotoDB(Context context) {
		dataBaseHelper = new DBHelper(context);
	}

	/**
	 * 插入，任一条失败则整体回滚
	 */
	public boolean savePhotoList(List<Photo> list, long stopId,String myId) {
		// Null or empty input returns false before the database is opened.
		if (list == null || list.size() == 0) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				for (Photo photo : list) {
					// The long stop id is cast to int and written back into the caller's Photo
					// objects, so it must fit the int range.
					photo.stopId = (int) stopId;
					// A crc the caller already set is kept. Only a missing one is computed from
					// fileName with CRC.getCRC32.
					if (TextUtils.isEmpty(photo.crc)) {
						photo.crc = CRC.getCRC32(photo.fileName);
					}
					long id = db.insert("photo", null, getPhotoContentValues(photo,myId));
					// insert returns -1 on failure. Returning here skips setTransactionSuccessful,
					// so endTransaction in finally rolls back every row inserted earlier in the
					// batch.
					if (id < 1) {
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. Otherwise the
			// whole batch is discarded.
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
			if (db != null) {
				db.close();
			}
		}
		// Reached when the database could not be opened.
		return false;
	}

	/**
	 * Builds one row per Photo. x and y become strings through concatenation before encoding, and
	 * reads reverse this with decode and stringToDouble. my_id is stored unencoded, which lets the
	 * plain my_id=? filters match it.
	 */
	private ContentValues getPhotoContentValues(Photo photo,String myId) {
		ContentValues cv = new ContentValues();
		cv.put("stop_id", photo.stopId);
		cv.put("photoType", photo.photoType);
		cv.put("accuracy", photo.accuracy);
		cv.put("orientation", photo.orientation);
		cv.put("angle", photo.angle);
		cv.put("filename", StringUtils.encode(photo.fileName));
		cv.put("x", StringUtils.encode(photo.x + ""));
		cv.put("y", StringUtils.encode(photo.y + ""));
		cv.put("time", photo.time);
		cv.put("my_id", myId);
		cv.put("speed", photo.speed);
		cv.put("crc", StringUtils.encode(photo.crc));
		return cv;
	}

	/**
	 * 根据站点ID获取图片，出错时返回空列表
	 */
	public List<Photo> getPicsByStop(long stopId) {
		List<Photo> list = new ArrayList<Photo>();
		SQLiteDatabase db = null;
		Cursor cs = null;
		try {
			db = dataBaseHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				// The numeric stopId is placed straight into the SQL text, so only photos with
				// exactly that stop_id are read.
				cs = db.rawQuery("select * from photo where stop_id=" + stopId, null);
			}
			while (cs != null && cs.moveToNext()) {
				Photo photo = new Photo();
				photo.accuracy = cs.getInt(cs.getColumnIndex("accuracy"));
				photo.orientation = cs.getInt(cs.getColumnIndex("orientation"));
				photo.photoType = cs.getInt(cs.getColumnIndex("photoType"));
				photo.angle = cs.getInt(cs.getColumnIndex("angle"));
				// Coordinates are stored as encoded strings and must be decoded before parsing
				// back to double.
				photo.x = StringUtils.stringToDouble(StringUtils.decode(cs.getString(cs.getColumnIndex("x"))));
				photo.y = StringUtils.stringToDouble(StringUtils.decode(cs.getString(cs.getColumnIndex("y"))));
				// getFileName accepts both plain and encoded names.
				photo.fileName = getFileName(cs);
				photo.time = cs.getLong(cs.getColumnIndex("time"));
				photo.speed = cs.getFloat(cs.getColumnIndex("speed"));
				photo.crc = StringUtils.decode(cs.getString(cs.getColumnIndex("crc")));
				list.add(photo);
			}
			cs.close();
		} catch (Exception e) {
			// Any exception empties the list, so callers get no partial results and cannot tell an
			// error from a stop without photos.
			list.clear();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 根据myId获取图片名称，出错时返回空列表
	 */
	public List<Photo> getPicsNameByMyId(String myId) {
		List<Photo> list = new ArrayList<Photo>();
		SQLiteDatabase db = null;
		Cursor cs = null;
		try {
			db = dataBaseHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				// The subquery finds every stop owned by myId, then takes their photos. Only
				// filename and crc are selected, so getPhoto fills just those two fields.
				cs = db.rawQuery(
						"select filename,crc from photo where stop_id in(select id from stop where my_id=?)",
						new String[] { myId });
			}
			while (cs != null && cs.moveToNext()) {
				Photo photo = getPhoto(cs);
				list.add(photo);
			}
			cs.close();
		} catch (Exception e) {
			list.clear();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 获取文件名称，非.jpg/.JPEG结尾的视为已编码
	 */
	private String getFileName(Cursor cs) {
		String fileName = cs.getString(cs.getColumnIndex("filename"));
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		// A name like "a.jpg" is returned unchanged. Other names, including ones ending ".JPG" or
		// ".jpeg", are passed to StringUtils.decode.
		if (fileName.endsWith(".jpg") || fileName.endsWith(".JPEG")) {
			return fileName;
		}
		return StringUtils.decode(fileName);
	}

	/**
	 * 获取照片的文件名称和crc
	 */
	private Photo getPhoto(Cursor cs) {
		Photo photo = new Photo();
		String fileName = cs.getString(cs.getColumnIndex("filename"));
		// When the filename is empty, crc is set to "" and the crc column is not read.
		if (TextUtils.isEmpty(fileName)) {
			photo.fileName = "";
			photo.crc = "";
		} else {
			if (fileName.endsWith(".jpg") || fileName.endsWith(".JPEG")) {
				photo.fileName = fileName;
			} else {
				photo.fileName = StringUtils.decode(fileName);
			}
			photo.crc = StringUtils.decode(cs.getString(cs.getColumnIndex("crc")));
		}

		return photo;
	}

	/**
	 * 获取各种错误的照片，出错时返回空列表
	 */
	public List<Photo> getErrorPics(String myId, int type) {
		List<Photo> list = new ArrayList<Photo>();
		SQLiteDatabase db = null;
		Cursor cs = null;
		try {
			db = dataBaseHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				// Filters on both photoType and my_id. The numeric type is concatenated into the
				// SQL text, while myId is bound as a parameter.
				cs = db.rawQuery("select * from photo where photoType=" + type + " and  my_id=?",
						new String[] { myId });
			}
			while (cs != null && cs.moveToNext()) {
				Photo photo = new Photo();
				photo.accuracy = cs.getInt(cs.getColumnIndex("accuracy"));
				photo.orientation = cs.getInt(cs.getColumnIndex("orientation"));
				photo.photoType = cs.getInt(cs.getColumnIndex("photoType"));
				photo.angle = cs.getInt(cs.getColumnIndex("angle"));
				photo.x = StringUtils.stringToDouble(StringUtils.decode(cs.getString(cs.getColumnIndex("x"))));
				photo.y = StringUtils.stringToDouble(StringUtils.decode(cs.getString(cs.getColumnIndex("y"))));
				photo.fileName = getFileName(cs);
				photo.time = cs.getLong(cs.getColumnIndex("time"));
				photo.speed = cs.getFloat(cs.getColumnIndex("speed"));
				photo.crc = StringUtils.decode(cs.getString(cs.getColumnIndex("crc")));
				list.add(photo);
			}
			cs.close();
		} catch (Exception e) {
			list.clear();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 删除站点照片
	 */

	public void deleteByMyId(String myId) {
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				// Exceptions are swallowed and nothing is returned, so callers cannot learn
				// whether rows were removed.
				db.execSQL("delete from photo where my_id=?", new Object[] { myId });
			}
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}


	/**
	 * 删除站点照片
	 */

	public void deleteByStopIdMyId(int stopId, String myId) {
		SQLiteDatabase db = null;
		try {
			db = dataBaseHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				// Removes only rows that match both the stop id and the my_id, leaving that stop's
				// photos under other my_id values.
				db.execSQL("delete from photo where stop_id=" + stopId + " and my_id=?", new Object[] { myId });
			}
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
