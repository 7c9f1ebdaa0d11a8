/*
 * Accumulates ids and record bytes from one table in matching order, so index i of getIds()
 * belongs to record i. The table name and ids are kept for the caller to act on after the upload,
 * and setUploadSuccess records the outcome. encode writes big-endian DataOutputStream format.
 */
package com.data.carrier_v5.bean;

import com.data.carrier_v5.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows read from one table of the collector's database for one upload: their ids and their
 * records. encode() gives the body sent to the collector server: short version, int record count,
 * then each record as int length + bytes.
 */
public class WrapData {
    private final String mTable;
    private final List<Long> mIds = new ArrayList<>();
    private final List<byte[]> mRecords = new ArrayList<>();
    private boolean mUploadSuccess;

    public WrapData(String table) {
        mTable = table;
    }

    public void add(long id, byte[] record) {
        // Ids and records are appended together so both lists stay the same length. A null record
        // makes encode throw internally and return null.
        mIds.add(id);
        mRecords.add(record);
    }

    public String getTable() {
        return mTable;
    }

    public List<Long> getIds() {
        return mIds;
    }

    public int size() {
        return mRecords.size();
    }

    public boolean isUploadSuccess() {
        return mUploadSuccess;
    }

    public void setUploadSuccess(boolean success) {
        mUploadSuccess = success;
    }

    public byte[] encode() {
        // With nothing to send, encode gives null rather than a header with count 0, so callers
        // must handle null.
        if (mRecords.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(Constants.upDataVersion);
            // Example: two records of 3 and 5 bytes give 2 + 4 + (4+3) + (4+5) = 22 bytes.
            dos.writeInt(mRecords.size());
            for (byte[] r : mRecords) {
                dos.writeInt(r.length);
                dos.write(r);
            }
            dos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
