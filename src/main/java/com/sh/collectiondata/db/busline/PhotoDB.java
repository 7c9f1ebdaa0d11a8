/*
 * Stores bus-stop photo records in the "photo" table of the database from DBHelper and reads them
 * back as Photo objects. savePhotoList fills in each photo's stopId and a CRC32 of its file name,
 * then getPhotoContentValues maps it to columns. The read methods map rows back through getPhoto,
 * which reverses the StringUtils encoding of filename, x, y and crc. Each save, query and delete
 * opens its own database handle and closes it in finally, so no connection is kept between calls.
 * Failed queries print the exception and return an empty list, and failed deletes print it and
 * return normally.
 */
package com.sh.collectiondata.db.busline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.autonavi.paipai.common.utils.CRC;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collection.PaiPaiApplication;
import com.sh.collectiondata.bean.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDB {
        private DBHelper dataBaseHelper;
        /**
         * Set on the first getInstance call; the public constructor can still create further
         * instances, each built on whatever DBHelper.getInstance() returns.
         */
        private static PhotoDB photoDB;

        public PhotoDB(Context context){
            dataBaseHelper=DBHelper.getInstance();
        }

        /**
         * The first call builds the instance with the application context from PaiPaiApplication,
         * and later calls return that same object.
         */
        public static PhotoDB getInstance(){
            if (null==photoDB){
                return photoDB=new PhotoDB(PaiPaiApplication.getContext());
            }
            return photoDB;
        }

        /*
    保存看到照片
     */
        public boolean savePhotoList(List<Photo> list, String stopId, String myId){
            // A null or empty list skips the database completely and returns true at the end.
            if (list!=null&&list.size()!=0){
                boolean res=false;
                SQLiteDatabase db=null;
                try {
                    db=dataBaseHelper.getWritableDatabase();
                    if (null!=db&&db.isOpen()){
                        // All inserts share one transaction, which is marked successful only if
                        // every insert returns a row ID of at least 1; otherwise endTransaction in
                        // finally rolls back every row of this list.
                        db.beginTransaction();
                        res=true;
                        for (Photo photo:list){
                            // This changes the caller's Photo objects, and their stopId and crc
                            // stay set even when the save is rolled back.
                            photo.stopId=stopId;
                            photo.crc= CRC.getCRC32(photo.fileName);
                            long ID= db.insert("photo",null,getPhotoContentValues(photo,myId));
                            // SQLiteDatabase.insert returns -1 on failure, so the loop stops at
                            // the first failed row.
                            if (ID<1){
                                res=false;
                                break;
                            }
                        }
                        // The early return false still runs finally, which ends the uncommitted
                        // transaction and closes the handle.
                        if (res)
                            db.setTransactionSuccessful();
                        else { return false; }
                    }
                }catch (Exception e){
                    res=false;
                }finally {
                    // A transaction exists only if the handle was open when beginTransaction ran,
                    // so endTransaction is called under the same open check.
                    if (null!=db&&db.isOpen()){
                        db.endTransaction();
                    }
                    if (null!=db){
                        db.close();
                        db=null;
                    }
                }
                // A null or closed handle leaves res false, so the method reports failure without
                // inserting.
                return res;
            }
            return true;
        }


        /**
         * filename, x, y and crc pass through StringUtils.encode, and getPhoto decodes exactly
         * these four. x and y are first turned into strings, for example 121.5 becomes "121.5".
         * my_id comes from the argument rather than from the photo.
         */
        private ContentValues getPhotoContentValues(Photo photo, String myId) {
            ContentValues values=new ContentValues();
            values.put("stop_id",photo.stopId);
            values.put("photoType",photo.photoType);
            values.put("accuracy",photo.accuracy);
            values.put("orientation",photo.orientation);
            values.put("angle",photo.angle);
            values.put("filename", StringUtils.encode(photo.fileName));
            values.put("x", StringUtils.encode(photo.x +""));
            values.put("y", StringUtils.encode(photo.y +""));
            values.put("time",photo.time);
            values.put("my_id", myId);
            values.put("speed",photo.speed);
            values.put("crc",StringUtils.encode(photo.crc));
            values.put("tag",photo.tag);
            return values;
        }

        /**
         * Columns are looked up by name, so their order in the table does not matter; the row's
         * my_id is copied into busLineMyId.
         */
        private Photo getPhoto(Cursor cursor){
            Photo photo=new Photo();
            photo.id=cursor.getInt(cursor.getColumnIndex("id"));
            photo.accuracy =cursor.getInt(cursor.getColumnIndex("accuracy"));
            photo.orientation =cursor.getInt(cursor.getColumnIndex("orientation"));
            photo.photoType =cursor.getInt(cursor.getColumnIndex("photoType"));
            photo.angle =cursor.getInt(cursor.getColumnIndex("angle"));
            photo.x = StringUtils.stringToDouble(StringUtils.decode(cursor.getString(cursor.getColumnIndex("x"))));
            photo.y =StringUtils.stringToDouble(StringUtils.decode(cursor.getString(cursor.getColumnIndex("y"))));
            photo.stopId=cursor.getString(cursor.getColumnIndex("stop_id"));
            photo.busLineMyId=cursor.getString(cursor.getColumnIndex("my_id"));
            // getFileName decides whether the stored name needs decoding before it is used as a
            // path.
            photo.fileName=getFileName(cursor);

            // path is the parent directory of fileName, for example "/a/b/c.jpg" gives "/a/b". It
            // stays unset when there is no file name.
            if (!TextUtils.isEmpty(photo.fileName)){
                File file=new File(photo.fileName);
                photo.path=file.getParent();
            }

            photo.time=cursor.getLong(cursor.getColumnIndex("time"));
            photo.speed=cursor.getFloat(cursor.getColumnIndex("speed"));
            photo.crc=StringUtils.decode(cursor.getString(cursor.getColumnIndex("crc")));
            photo.tag=cursor.getInt(cursor.getColumnIndex("tag"));
            return photo;
        }

        /**
         * 获取某站点的所有照片，出错时返回空列表
         */
        public List<Photo> getPicsByStop(String stopId) {
            List<Photo> photos=new ArrayList<>();

            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                db=dataBaseHelper.getReadableDatabase();
                if (null!=db&&db.isOpen()){
                    String sql="select * from photo where stop_id=?";
                    // String.valueOf turns a null stopId into the text "null", so the query then
                    // matches only rows whose stop_id is that literal text.
                    cursor=db.rawQuery(sql, new String[]{String.valueOf(stopId)});
                    while (cursor!=null&&cursor.moveToNext()){
                        photos.add(getPhoto(cursor));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // Rows read before the failure are dropped, so the caller gets either every
                // matching photo or none.
                photos.clear();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
                if (null!=cursor&&!cursor.isClosed()){
                    cursor.close();
                }
                cursor=null;
            }

            return photos;
        }


        public List<Photo> getPicsByStopIdAndType(String stopId,int type) {
            List<Photo> photos=new ArrayList<>();

            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                db=dataBaseHelper.getReadableDatabase();
                if (null!=db&&db.isOpen()){
                    // The int type is placed directly into the SQL text, while stopId is bound as
                    // a parameter.
                    String sql="select * from photo where stop_id=? and photoType="+type;
                    cursor=db.rawQuery(sql, new String[]{String.valueOf(stopId)});
                    while (cursor!=null&&cursor.moveToNext()){
                        photos.add(getPhoto(cursor));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                photos.clear();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
                if (null!=cursor&&!cursor.isClosed()){
                    cursor.close();
                }
                cursor=null;
            }

            return photos;
        }

        /**
         * 获取某myId下某类型的所有照片，出错时返回空列表
         */
        public List<Photo> getPicsByMyIdAndType(String myId,int type) {
            List<Photo> photos=new ArrayList<>();

            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                db=dataBaseHelper.getReadableDatabase();
                if (null!=db&&db.isOpen()){
                    // Only rows that match both my_id and photoType are returned, each fully
                    // mapped by getPhoto.
                    String sql="select * from photo where my_id=? and photoType="+type;
                    cursor=db.rawQuery(sql, new String[]{String.valueOf(myId)});
                    while (cursor!=null&&cursor.moveToNext()){
                        photos.add(getPhoto(cursor));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                photos.clear();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
                if (null!=cursor&&!cursor.isClosed()){
                    cursor.close();
                }
                cursor=null;
            }

            return photos;
        }

        /**
         * Only filename and crc are selected, so getPhoto cannot map these rows. Each returned
         * Photo has just fileName and crc set.
         */
        public List<Photo> getPicsNameByMyId(String myId) {
            List<Photo> photos=new ArrayList<>();

            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                db=dataBaseHelper.getReadableDatabase();
                if (null!=db&&db.isOpen()){
                    String sql="select filename,crc from photo where my_id = ?";
                    cursor=db.rawQuery(sql, new String[]{String.valueOf(myId)});
                    while (cursor!=null&&cursor.moveToNext()){
                        Photo photo=new Photo();
                        String filename = cursor.getString(cursor.getColumnIndex("filename"));
                        // For an empty or null filename both fields become "", and the crc column
                        // is not read.
                        if (TextUtils.isEmpty(filename)){
                            photo.fileName="";
                            photo.crc="";
                        }else {
                            // Names ending in ".jpg" or ".JPEG" are taken as stored in plain form
                            // and everything else is decoded. The check is case-sensitive, so a
                            // name ending in ".jpeg" or ".JPG" is decoded.
                            if (filename.endsWith(".jpg") || filename.endsWith(".JPEG")) {
                                photo.fileName = filename;
                            } else {
                                photo.fileName = StringUtils.decode(filename);
                            }
                            photo.crc=StringUtils.decode(cursor.getString(cursor.getColumnIndex("crc")));
                        }
                        photos.add(photo);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                photos.clear();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
                if (null!=cursor&&!cursor.isClosed()){
                    cursor.close();
                }
                cursor=null;
            }
            return photos;
        }


        /**
         * Returns "" for an empty or null column value, the raw value when it ends in ".jpg" or
         * ".JPEG", and otherwise StringUtils.decode of it.
         */
        private String getFileName(Cursor cursor){
            String filename=cursor.getString(cursor.getColumnIndex("filename"));
            if (TextUtils.isEmpty(filename)){
                return "";
            }
            if (filename.endsWith(".jpg")||filename.endsWith(".JPEG")){
                return filename;
            } else {
                return StringUtils.decode(filename);
            }
        }

        public List<Photo> getErrorPics(String myId,int type) {
            List<Photo> photos=new ArrayList<>();

            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                db=dataBaseHelper.getReadableDatabase();
                if (null!=db&&db.isOpen()){
                    // This filter matches the same rows as getPicsByMyIdAndType, with the two
                    // conditions written in the other order.
                    String sql="select * from photo where photoType="+type+" and "+" my_id=?";
                    cursor=db.rawQuery(sql, new String[]{String.valueOf(myId)});
                    while (cursor!=null&&cursor.moveToNext()){
                        Photo photo=getPhoto(cursor);
                        photos.add(photo);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                photos.clear();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
                if (null!=cursor&&!cursor.isClosed()){
                    cursor.close();
                }
                cursor=null;
            }

            return photos;
        }

        /**
         * 删除某myId下的所有照片
         */
        public void deleteByMyId(String myId) {
            SQLiteDatabase db=null;
            try {
                db=dataBaseHelper.getWritableDatabase();
                if (null!=db&&db.isOpen()){
                    // Nothing is returned, so a caller cannot tell whether rows were removed, none
                    // matched, or an exception was swallowed.
                    db.execSQL("delete from photo where my_id=?", new Object[]{String.valueOf(myId)});
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
            }
        }


        public void deleteByStopIdMyId(String stopId,String myId) {
            SQLiteDatabase db=null;
            try {
                db=dataBaseHelper.getWritableDatabase();
                if (null!=db&&db.isOpen()){
                    // Removes only photos that match both the stop and the myId; both values go
                    // through String.valueOf, so null becomes "null".
                    db.execSQL("delete from photo where stop_id=? and my_id=?",
                            new Object[]{String.valueOf(stopId), String.valueOf(myId)});
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
            }
        }

        /**
         * 根据myId和照片类型删除照片
         */
        public void deleteByMyIdAndType(String myId,int type) {
            SQLiteDatabase db=null;
            try {
                db=dataBaseHelper.getWritableDatabase();
                if (null!=db&&db.isOpen()){
                    // The photo type is put into the SQL text as a number, and myId is bound as a
                    // parameter.
                    db.execSQL("delete from photo where photoType="+type+" and my_id=?", new Object[]{String.valueOf(myId)});
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (null!=db){
                    db.close();
                    db=null;
                }
            }
        }

    }
