/*
 * Reads and writes one sensor and location record in the FlatBuffers binary format. The record
 * holds a 64-bit time plus eleven numeric vectors of floats, doubles, ints, shorts and bytes.
 * Readers wrap a little-endian ByteBuffer through getRootAsArSensorGpsCollect and find each field
 * through the table's vtable; an absent field reads as 0 or as length 0. Writers build every
 * vector first with the create or start helpers. They then add the table with
 * createArSensorGpsCollect, or with start, add and end calls, and finally call
 * finishArSensorGpsCollectBuffer so the root offset is written.
 */
package com.data.carrier_v5.fb.bean;

import com.data.carrier_v5.fb.FlatBufferBuilder;
import com.data.carrier_v5.fb.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Keeps only the buffer and table position inherited from Table, so one instance can be re-pointed
 * at many records through __init without allocating.
 */
public final class ArSensorGpsCollect extends Table {

    /**
     * Allocates a new accessor on each call; the two-argument form lets a loop reuse one.
     */
    public static ArSensorGpsCollect getRootAsArSensorGpsCollect(ByteBuffer _bb) {
        return getRootAsArSensorGpsCollect(_bb, new ArSensorGpsCollect());
    }

    public static ArSensorGpsCollect getRootAsArSensorGpsCollect(ByteBuffer _bb, ArSensorGpsCollect obj) {
        // The format is little-endian, so the order is set before any read; this also changes the
        // caller's buffer.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the current position is the root offset relative to that position: position 0
        // holding 12 puts the table at byte 12.
        return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    /**
     * Points this accessor at the table starting at byte _i of _bb and returns itself for
     * chaining, without reading or checking any data.
     */
    public ArSensorGpsCollect __init(int _i, ByteBuffer _bb) {

        bb_pos = _i;
        bb = _bb;
        return this;
    }

    public long time() {
        // __offset takes the vtable slot, which is 4 + 2 × field index: time is field 0, so slot
        // 4. A result of 0 means the field was not written.
        int o = __offset(4);
        // An absent time reads as 0, the same default addTime uses, so a stored 0 and a missing
        // field look identical.
        return o != 0 ? bb.getLong(o + bb_pos) : 0;
    }

    /**
     * j must lie in 0 to accLength() - 1. __vector gives the first element's position and each
     * float takes 4 bytes, so acc(2) reads 8 bytes past it.
     */
    public float acc(int j) {
        int o = __offset(6);
        return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0;
    }

    public int accLength() {
        int o = __offset(6);
        return o != 0 ? __vector_len(o) : 0;
    }

    /**
     * Gives the raw bytes of the vector in slot 6 with 4-byte elements, so callers can read all
     * values without per-element calls.
     */
    public ByteBuffer accAsByteBuffer() {
        return __vector_as_bytebuffer(6, 4);
    }

    public float gyr(int j) {
        int o = __offset(8);
        return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0;
    }

    public int gyrLength() {
        int o = __offset(8);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer gyrAsByteBuffer() {
        return __vector_as_bytebuffer(8, 4);
    }

    public float mag(int j) {
        int o = __offset(10);
        return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0;
    }

    public int magLength() {
        int o = __offset(10);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer magAsByteBuffer() {
        return __vector_as_bytebuffer(10, 4);
    }

    /**
     * env holds 8-byte doubles, so the stride is 8: env(3) sits 24 bytes after the first element.
     */
    public double env(int j) {
        int o = __offset(12);
        return o != 0 ? bb.getDouble(__vector(o) + j * 8) : 0;
    }

    public int envLength() {
        int o = __offset(12);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer envAsByteBuffer() {
        return __vector_as_bytebuffer(12, 8);
    }

    public int lon(int j) {
        int o = __offset(14);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int lonLength() {
        int o = __offset(14);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer lonAsByteBuffer() {
        return __vector_as_bytebuffer(14, 4);
    }

    public int lat(int j) {
        int o = __offset(16);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int latLength() {
        int o = __offset(16);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer latAsByteBuffer() {
        return __vector_as_bytebuffer(16, 4);
    }

    public int speed(int j) {
        int o = __offset(18);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int speedLength() {
        int o = __offset(18);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer speedAsByteBuffer() {
        return __vector_as_bytebuffer(18, 4);
    }

    public short direction(int j) {
        int o = __offset(20);
        return o != 0 ? bb.getShort(__vector(o) + j * 2) : 0;
    }

    public int directionLength() {
        int o = __offset(20);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer directionAsByteBuffer() {
        return __vector_as_bytebuffer(20, 2);
    }

    public int accuray(int j) {
        int o = __offset(22);
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int accurayLength() {
        int o = __offset(22);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer accurayAsByteBuffer() {
        return __vector_as_bytebuffer(22, 4);
    }

    /**
     * attitude and iod are byte vectors, so the stride is 1 and j equals the byte distance from
     * the first element.
     */
    public byte attitude(int j) {
        int o = __offset(24);
        return o != 0 ? bb.get(__vector(o) + j * 1) : 0;
    }

    public int attitudeLength() {
        int o = __offset(24);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer attitudeAsByteBuffer() {
        return __vector_as_bytebuffer(24, 1);
    }

    public byte iod(int j) {
        int o = __offset(26);
        return o != 0 ? bb.get(__vector(o) + j * 1) : 0;
    }

    public int iodLength() {
        int o = __offset(26);
        return o != 0 ? __vector_len(o) : 0;
    }

    public ByteBuffer iodAsByteBuffer() {
        return __vector_as_bytebuffer(26, 1);
    }

    /**
     * Every offset must come from a vector already finished on the same builder, because the
     * builder builds only one object or vector at a time. An offset of 0 leaves that field out.
     */
    public static int createArSensorGpsCollect(FlatBufferBuilder builder,
                                               long time,
                                               int accOffset,
                                               int gyrOffset,
                                               int magOffset,
                                               int envOffset,
                                               int lonOffset,
                                               int latOffset,
                                               int speedOffset,
                                               int directionOffset,
                                               int accurayOffset,
                                               int attitudeOffset,
                                               int iodOffset) {
        // 12 is the field count that sizes the vtable; the field indexes 0 to 11 used below must
        // stay within it.
        builder.startObject(12);
        // The 8-byte time goes in before the 4-byte offsets, which needs less alignment padding.
        // Vtable order comes from each field index, not from the call order.
        addTime(builder, time);
        addIod(builder, iodOffset);
        addAttitude(builder, attitudeOffset);
        addAccuray(builder, accurayOffset);
        addDirection(builder, directionOffset);
        addSpeed(builder, speedOffset);
        addLat(builder, latOffset);
        addLon(builder, lonOffset);
        addEnv(builder, envOffset);
        addMag(builder, magOffset);
        addGyr(builder, gyrOffset);
        addAcc(builder, accOffset);
        return endArSensorGpsCollect(builder);
    }

    /**
     * Begins the step-by-step route: call the add methods, then endArSensorGpsCollect. Vectors
     * must be finished before this call.
     */
    public static void startArSensorGpsCollect(FlatBufferBuilder builder) {
        builder.startObject(12);
    }

    public static void addTime(FlatBufferBuilder builder, long time) {
        // Field 0 with default 0: the builder skips a value equal to its default unless forced,
        // and time() then returns 0.
        builder.addLong(0, time, 0);
    }

    public static void addAcc(FlatBufferBuilder builder, int accOffset) {
        // Field 1 is read back through vtable slot 4 + 2 × 1 = 6. An offset of 0 equals the
        // default and leaves the field absent.
        builder.addOffset(1, accOffset, 0);
    }

    /**
     * Only the first len elements of data are stored; a len above data.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int createAccVector(FlatBufferBuilder builder, float[] data, int len) {
        builder.startVector(4, len, 4);
        // The builder writes from the end of its buffer towards the start, so elements go in last
        // to first: for {1, 2, 3} it pushes 3, 2, 1, and acc(0) later reads 1.
        for (int i = len - 1; i >= 0; i--) builder.addFloat(data[i]);
        return builder.endVector();
    }

    /**
     * After this call, push numElems floats in reverse order, then call builder.endVector() to get
     * the vector offset.
     */
    public static void startAccVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addGyr(FlatBufferBuilder builder, int gyrOffset) {
        builder.addOffset(2, gyrOffset, 0);
    }

    public static int createGyrVector(FlatBufferBuilder builder, float[] data, int len) {
        builder.startVector(4, len, 4);
        for (int i = len - 1; i >= 0; i--) builder.addFloat(data[i]);
        return builder.endVector();
    }

    public static void startGyrVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addMag(FlatBufferBuilder builder, int magOffset) {
        builder.addOffset(3, magOffset, 0);
    }

    public static int createMagVector(FlatBufferBuilder builder, float[] data, int len) {
        builder.startVector(4, len, 4);
        for (int i = len - 1; i >= 0; i--) builder.addFloat(data[i]);
        return builder.endVector();
    }

    public static void startMagVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addEnv(FlatBufferBuilder builder, int envOffset) {
        builder.addOffset(4, envOffset, 0);
    }

    public static int createEnvVector(FlatBufferBuilder builder, double[] data, int len) {
        // Element size and alignment are both 8 for doubles, so the vector data starts on an
        // 8-byte boundary.
        builder.startVector(8, len, 8);
        for (int i = len - 1; i >= 0; i--) builder.addDouble(data[i]);
        return builder.endVector();
    }

    public static void startEnvVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(8, numElems, 8);
    }

    public static void addLon(FlatBufferBuilder builder, int lonOffset) {
        builder.addOffset(5, lonOffset, 0);
    }

    public static int createLonVector(FlatBufferBuilder builder, int[] data, int len) {
        builder.startVector(4, len, 4);
        for (int i = len - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startLonVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addLat(FlatBufferBuilder builder, int latOffset) {
        builder.addOffset(6, latOffset, 0);
    }

    public static int createLatVector(FlatBufferBuilder builder, int[] data, int len) {
        builder.startVector(4, len, 4);
        for (int i = len - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startLatVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addSpeed(FlatBufferBuilder builder, int speedOffset) {
        builder.addOffset(7, speedOffset, 0);
    }

    public static int createSpeedVector(FlatBufferBuilder builder, int[] data, int len) {
        builder.startVector(4, len, 4);
        for (int i = len - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startSpeedVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addDirection(FlatBufferBuilder builder, int directionOffset) {
        builder.addOffset(8, directionOffset, 0);
    }

    public static int createDirectionVector(FlatBufferBuilder builder, short[] data, int len) {
        builder.startVector(2, len, 2);
        for (int i = len - 1; i >= 0; i--) builder.addShort(data[i]);
        return builder.endVector();
    }

    public static void startDirectionVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(2, numElems, 2);
    }

    public static void addAccuray(FlatBufferBuilder builder, int accurayOffset) {
        builder.addOffset(9, accurayOffset, 0);
    }

    public static int createAccurayVector(FlatBufferBuilder builder, int[] data, int len) {
        builder.startVector(4, len, 4);
        for (int i = len - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector();
    }

    public static void startAccurayVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addAttitude(FlatBufferBuilder builder, int attitudeOffset) {
        builder.addOffset(10, attitudeOffset, 0);
    }

    public static int createAttitudeVector(FlatBufferBuilder builder, byte[] data, int len) {
        // Bytes use size and alignment 1, so no padding falls between elements.
        builder.startVector(1, len, 1);
        for (int i = len - 1; i >= 0; i--) builder.addByte(data[i]);
        return builder.endVector();
    }

    public static void startAttitudeVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(1, numElems, 1);
    }

    public static void addIod(FlatBufferBuilder builder, int iodOffset) {
        // Field 11 is the last index allowed by startObject(12); its read slot is 4 + 2 × 11 = 26.
        builder.addOffset(11, iodOffset, 0);
    }

    public static int createIodVector(FlatBufferBuilder builder, byte[] data, int len) {
        builder.startVector(1, len, 1);
        for (int i = len - 1; i >= 0; i--) builder.addByte(data[i]);
        return builder.endVector();
    }

    public static void startIodVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(1, numElems, 1);
    }

    public static int endArSensorGpsCollect(FlatBufferBuilder builder) {
        // Writes the vtable and returns the table's offset, which finishArSensorGpsCollectBuffer
        // and parent tables take.
        return builder.endObject();
    }

    public static void finishArSensorGpsCollectBuffer(FlatBufferBuilder builder, int offset) {
        // Writes the root offset that getRootAsArSensorGpsCollect later reads at the buffer's
        // start, turning the builder's bytes into a complete buffer.
        builder.finish(offset);
    }
};
