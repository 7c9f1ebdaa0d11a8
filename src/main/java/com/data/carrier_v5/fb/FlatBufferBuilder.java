/*
 * Data is written from the end of the buffer toward the front. space is the index of the lowest
 * written byte, and the offsets returned to callers count from the end, so they stay valid when
 * grow() moves the content into a larger buffer. Callers build children first and keep their
 * offsets. They then open a table with startObject, add fields by slot, close it with endObject,
 * and call finish with the root before sizedByteArray. nested stops a vector or table from being
 * started while another is open.
 */
package com.data.carrier_v5.fb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Writes a FlatBuffers buffer back to front into a (growable) little-endian ByteBuffer: scalars,
 * vectors and tables with their vtables, then the root offset. Only what the collector's schema
 * uses.
 */
public class FlatBufferBuilder {
    private ByteBuffer bb;
    private int space;
    /**
     * The largest alignment seen so far; finish aligns the whole buffer to it.
     */
    private int minalign = 1;
    /**
     * Per-field offsets of the open table, where 0 means the field is absent.
     */
    private int[] vtable = new int[16];
    private int vtableInUse;
    private boolean nested;
    private int objectStart;
    private int vectorNumElems;

    public FlatBufferBuilder(ByteBuffer buffer) {
        init(buffer);
    }

    /** Starts a new buffer over the given storage, dropping what was built before. */
    public FlatBufferBuilder init(ByteBuffer buffer) {
        bb = buffer;
        bb.clear();
        bb.order(ByteOrder.LITTLE_ENDIAN);
        space = bb.capacity();
        minalign = 1;
        vtableInUse = 0;
        nested = false;
        objectStart = 0;
        vectorNumElems = 0;
        return this;
    }

    /** Bytes written so far, counted from the end. */
    public int offset() {
        return bb.capacity() - space;
    }

    private void grow() {
        int old = bb.capacity();
        // Doubles the capacity (64 when empty) and copies the old bytes to the new buffer's tail.
        // For example, capacity 64 with space 10 becomes capacity 128 with space 74, so offset()
        // stays 54.
        int size = old == 0 ? 64 : old << 1;
        ByteBuffer nbb = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        bb.position(0);
        nbb.position(size - old);
        nbb.put(bb);
        bb = nbb;
        space += size - old;
    }

    private void pad(int n) {
        for (int i = 0; i < n; i++) {
            bb.put(--space, (byte) 0);
        }
    }

    /** Aligns so that a value of size bytes follows additional bytes on its natural boundary. */
    private void prep(int size, int additional) {
        if (size > minalign) {
            minalign = size;
        }
        // alignSize is the padding that makes offset() plus additional a multiple of size, which
        // must be a power of two. For example, with 5 bytes written and size 4, -5 & 3 = 3 padding
        // bytes are added, so the int then ends at offset 12.
        int alignSize = ((~(bb.capacity() - space + additional)) + 1) & (size - 1);
        while (space < alignSize + size + additional) {
            grow();
        }
        pad(alignSize);
    }

    public void addByte(byte x) { prep(1, 0); bb.put(space -= 1, x); }
    public void addShort(short x) { prep(2, 0); bb.putShort(space -= 2, x); }
    public void addInt(int x) { prep(4, 0); bb.putInt(space -= 4, x); }
    public void addLong(long x) { prep(8, 0); bb.putLong(space -= 8, x); }
    public void addFloat(float x) { prep(4, 0); bb.putFloat(space -= 4, x); }
    public void addDouble(double x) { prep(8, 0); bb.putDouble(space -= 8, x); }

    /** An offset to something already written, stored relative to where it is put. */
    public void addOffset(int off) {
        prep(4, 0);
        // Offsets may only point back to data that is already written.
        if (off > offset()) {
            throw new AssertionError("offset to data not yet written");
        }
        // The stored value is the distance from the int's own position to the target. For example,
        // with the target at offset 20 and offset() 40, it stores 40 - 20 + 4 = 24, since the int
        // ends at offset 44.
        off = offset() - off + 4;
        bb.putInt(space -= 4, off);
    }

    private void slot(int field) {
        vtable[field] = offset();
    }

    /**
     * A field equal to its default is not written, and its slot stays 0 (absent).
     */
    public void addLong(int field, long x, long d) { if (x != d) { addLong(x); slot(field); } }
    public void addOffset(int field, int x, int d) { if (x != d) { addOffset(x); slot(field); } }

    public void startVector(int elemSize, int numElems, int alignment) {
        if (nested) {
            throw new AssertionError("vector inside an object");
        }
        vectorNumElems = numElems;
        // Aligns first for the 4-byte length that will precede the elements, then for the elements
        // themselves, counting the element bytes still to come.
        prep(4, elemSize * numElems);
        prep(alignment, elemSize * numElems);
        nested = true;
    }

    public int endVector() {
        nested = false;
        // The count is written last, so it lands directly in front of the elements.
        addInt(vectorNumElems);
        return offset();
    }

    public void startObject(int numFields) {
        if (nested) {
            throw new AssertionError("object inside an object or vector");
        }
        if (vtable.length < numFields) {
            vtable = new int[numFields];
        }
        vtableInUse = numFields;
        Arrays.fill(vtable, 0, numFields, 0);
        nested = true;
        objectStart = offset();
    }

    public int endObject() {
        // A 4-byte placeholder for the vtable distance, patched below.
        addInt(0);
        int vtableLoc = offset();
        int used = vtableInUse;
        // Trailing absent fields are trimmed from the vtable.
        while (used > 0 && vtable[used - 1] == 0) {
            used--;
        }
        for (int i = used - 1; i >= 0; i--) {
            // Each entry is the field's distance from the table start. Entries are written from
            // the last field to the first because the buffer grows backward.
            addShort((short) (vtable[i] != 0 ? vtableLoc - vtable[i] : 0));
        }
        addShort((short) (vtableLoc - objectStart));
        // The vtable size in bytes, including both header shorts; e.g. 3 fields give 10.
        addShort((short) ((used + 2) * 2));
        // Patches the placeholder with the distance from the table to its vtable; Table.__offset
        // subtracts this from bb_pos.
        bb.putInt(bb.capacity() - vtableLoc, offset() - vtableLoc);
        vtableInUse = 0;
        nested = false;
        return vtableLoc;
    }

    public void finish(int rootTable) {
        // Aligns so that the 4-byte root offset, and everything after it, respects the largest
        // alignment used.
        prep(minalign, 4);
        addOffset(rootTable);
        bb.position(space);
    }

    /** The finished buffer's bytes. */
    public byte[] sizedByteArray() {
        byte[] out = new byte[bb.capacity() - space];
        // A duplicate is read so that bb's own position stays where finish put it.
        ByteBuffer view = bb.duplicate();
        view.position(space);
        view.get(out);
        return out;
    }
}
