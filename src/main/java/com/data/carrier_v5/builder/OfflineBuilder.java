/*
 * The chained setters can be called in any order. build then serializes everything with
 * DataOutputStream, so all lengths are big-endian. Model and utdid start as empty strings, so
 * build never writes null for them. build returns null until setContentData has supplied both a
 * type and content.
 */
package com.data.carrier_v5.builder;

import com.data.carrier_v5.utils.ClientInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Wraps one external payload (e.g. a subway packet keyed by its task station id) for the
 * database: short length of the type, type (UTF-8), short length of the device model, model,
 * short length of the utdid, utdid, int length of the payload, payload.
 */
public class OfflineBuilder {
    private String mType;
    private byte[] mContent;
    private String mModel = "";
    private String mUtdid = "";

    public OfflineBuilder setContentData(String type, byte[] content) {
        mType = type;
        mContent = content;
        return this;
    }

    public OfflineBuilder setBasicData(ClientInfoUtil client) {
        // A null client or null model falls back to an empty model, which writeString encodes as a
        // zero length.
        mModel = client != null && client.getModel() != null ? client.getModel() : "";
        return this;
    }

    public OfflineBuilder setUtdid(String utdid) {
        mUtdid = utdid == null ? "" : utdid;
        return this;
    }

    public byte[] build() {
        if (mType == null || mContent == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            writeString(dos, mType);
            writeString(dos, mModel);
            writeString(dos, mUtdid);
            dos.writeInt(mContent.length);
            dos.write(mContent);
            dos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, type "ab" is written as the bytes 00 02 61 62.
     */
    private static void writeString(DataOutputStream dos, String s) throws Exception {
        byte[] b = s.getBytes("UTF-8");
        // writeShort keeps only the low 16 bits, so only strings whose UTF-8 form is at most 65535
        // bytes round-trip correctly.
        dos.writeShort(b.length);
        dos.write(b);
    }
}
