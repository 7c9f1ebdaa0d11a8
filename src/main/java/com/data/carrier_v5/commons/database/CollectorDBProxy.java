/*
 * All access goes through db(), which lazily wraps the open helper in a CollDBHelper. Records come
 * in through insertData and insertExternalData. getData and getExData read them back as WrapData
 * batches that remember each row's _id. After the uploader marks a batch successful, changeData
 * deletes exactly those ids. close drops the wrapper so that the next call builds a new one.
 */
package com.data.carrier_v5.commons.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.BasicCollectData;
import com.data.carrier_v5.bean.CollectExtDataBuffers;
import com.data.carrier_v5.bean.GpsData;
import com.data.carrier_v5.bean.WrapData;
import com.data.carrier_v5.utils.ClientInfoUtil;
import com.data.carrier_v5.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The collector's database (ancdh.db): table andt holds the background records, table anexdt the
 * external payloads (subway packets, type = task station id). Reads wrap rows for upload; an
 * uploaded WrapData's rows are deleted.
 */
public class CollectorDBProxy {
    private final SQLiteOpenHelper mOpenHelper;
    /**
     * Created on first use by db() and cleared by close().
     */
    private CollDBHelper mDb;

    public CollectorDBProxy(Context context) {
        mOpenHelper = new SQLiteOpenHelper(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Both tables are created from the SQL statements held in Constants.
                db.execSQL(Constants.DB_TABLE_DATA_SQL);
                db.execSQL(Constants.DB_TABLE_EXTERNAL_SQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade reruns the create statements on the existing database.
                onCreate(db);
            }
        };
    }

    /**
     * db() and close() share the instance lock, so this check-and-create never interleaves with
     * close's reset.
     */
    private synchronized CollDBHelper db() {
        if (mDb == null) {
            mDb = new CollDBHelper(mOpenHelper);
        }
        return mDb;
    }

    /**
     * All rows from one call share a single timestamp and are written in one bulkInsert. Entries
     * with no data are skipped.
     */
    public void insertExternalData(CollectExtDataBuffers buffers, ClientInfoUtil client) {
        java.util.List<ContentValues> rows = new java.util.ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < buffers.size(); i++) {
            CollectExtDataBuffers.ExtData d = buffers.get(i);
            if (d == null || d.getData() == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("time", now);
            v.put("type", d.getType());
            v.put("version", Constants.upDataVersion);
            v.put("size", d.getData().length);
            v.put("data", d.getData());
            rows.add(v);
        }
        db().bulkInsert(Constants.TABLE_EXTERNAL, rows);
    }

    /**
     * timeStamp goes into nmeaTime. Each GpsData point writes the same position columns, so with
     * several GpsData points the row keeps the last one's values.
     */
    public void insertData(long timeStamp, BasicCollectData data, ClientInfoUtil client) {
        ContentValues v = new ContentValues();
        v.put("version", Constants.upDataVersion);
        v.put("imei", data.imei);
        v.put("imsi", data.imsi);
        v.put("deviceMac", data.deviceMac);
        v.put("mcc", data.mcc);
        v.put("mnc", data.mnc);
        v.put("radioType", data.radioType);
        v.put("deviceName", data.deviceName);
        v.put("sourceName", data.sourceName);
        v.put("type", data.gpsType);
        v.put("nmeaTime", timeStamp);
        v.put("pointNum", data.pointNum);
        for (BaseData p : data.vPointLT) {
            if (p instanceof GpsData) {
                GpsData g = (GpsData) p;
                v.put("locStatus", 1);
                v.put("longitude", g.lon);
                v.put("latitude", g.lat);
                v.put("altitude", g.altitude);
                v.put("accuray", g.accuray);
                v.put("speed", g.speed);
                v.put("direction", g.direction);
                v.put("isMock", g.isMock);
                v.put("isDrift", g.isDrift);
                v.put("time_sys", g.time_sys);
                v.put("time_gps", g.time_gps);
            }
        }
        v.put("utdid", data.utdid);
        db().insert(Constants.TABLE_DATA, v);
    }

    /**
     * The background records, oldest first, each as version, nmeaTime, type, point count and the
     * position columns.
     */
    public WrapData getData(int queryType) {
        // Constants.iUpMin caps how many rows one batch takes.
        Cursor c = db().rawQuery("SELECT _id, version, nmeaTime, type, pointNum, longitude, latitude, accuray, speed, direction FROM "
                + Constants.TABLE_DATA + " ORDER BY _id LIMIT ?", new String[]{"" + Constants.iUpMin});
        if (c == null) {
            return null;
        }
        WrapData wrap = new WrapData(Constants.TABLE_DATA);
        try {
            while (c.moveToNext()) {
                // Each row becomes a 31-byte big-endian entry: short version, long nmeaTime, byte
                // type, short pointNum, then ints for longitude, latitude, accuray and speed, and
                // a short direction (2+8+1+2+16+2).
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeShort(c.getInt(1));
                dos.writeLong(c.getLong(2));
                dos.writeByte(c.getInt(3));
                dos.writeShort(c.getInt(4));
                dos.writeInt(c.getInt(5));
                dos.writeInt(c.getInt(6));
                dos.writeInt(c.getInt(7));
                dos.writeInt(c.getInt(8));
                dos.writeShort(c.getInt(9));
                dos.flush();
                // The row id travels with the bytes so that changeData can later delete exactly
                // what was sent.
                wrap.add(c.getLong(0), baos.toByteArray());
            }
        } catch (Exception e) {
            // A failure partway through discards the whole batch instead of returning the rows
            // read so far.
            return null;
        } finally {
            c.close();
        }
        // Returning null rather than an empty wrap tells callers there is nothing to upload.
        return wrap.size() > 0 ? wrap : null;
    }

    /**
     * The external payloads of one type, oldest first, up to MAX_SIZE_EXTERNAL_WRAPDATA bytes;
     * null when there are none.
     */
    public WrapData getExData(String type) {
        Cursor c = db().query(Constants.TABLE_EXTERNAL, new String[]{"_id", "data"}, "type=?", new String[]{type});
        if (c == null) {
            return null;
        }
        WrapData wrap = new WrapData(Constants.TABLE_EXTERNAL);
        long total = 0;
        try {
            while (c.moveToNext()) {
                byte[] d = c.getBlob(1);
                if (d == null) {
                    continue;
                }
                // The loop stops at the first row that would push the sum past the limit, so a
                // batch never exceeds it. For example, with a limit of 100 and rows of 40, 50 and
                // 30 bytes, only the first two are taken. Rows without a blob are skipped and not
                // counted.
                if (total + d.length > Constants.MAX_SIZE_EXTERNAL_WRAPDATA) {
                    break;
                }
                total += d.length;
                wrap.add(c.getLong(0), d);
            }
        } finally {
            c.close();
        }
        return wrap.size() > 0 ? wrap : null;
    }

    /**
     * Deletes the rows of an uploaded WrapData from the table; rows of a failed upload stay.
     */
    public void changeData(WrapData data, String table) {
        // A null wrap, or one not marked successful, deletes nothing, so its rows are read again
        // by the next getData or getExData.
        if (data == null || !data.isUploadSuccess()) {
            return;
        }
        // One delete runs per id. table must be the one the batch was read from, e.g.
        // Constants.TABLE_DATA for a getData batch.
        for (Long id : data.getIds()) {
            db().delete(table, "_id=?", new String[]{"" + id});
        }
    }

    public int getCount(String table) {
        // table is concatenated into the SQL, so it must be one of the known table names. A
        // missing cursor or an empty result counts as 0.
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void deleteDataById(String type) {
        // Removes every external payload of this type, whether uploaded or not.
        db().delete(Constants.TABLE_EXTERNAL, "type=?", new String[]{type});
    }

    public synchronized void close() {
        try {
            // Errors from closing are ignored. Clearing mDb makes the next db() build a new
            // CollDBHelper.
            mOpenHelper.close();
        } catch (Exception e) {
        }
        mDb = null;
    }
}
