/*
 * Subclasses set bb and bb_pos and read each field in two steps. First, __offset gets the field's
 * offset from its vtable slot. Then they read a scalar at bb_pos plus that offset, or follow it
 * with __indirect or __vector. The int at the table start is the distance back to the vtable, as
 * FlatBufferBuilder.endObject writes it.
 */
package com.data.carrier_v5.fb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reader base of a FlatBuffers table (little-endian): bb_pos is the table's start in bb; a field's
 * vtable slot gives its offset from the table start, 0 when the field is absent.
 */
public class Table {
    protected int bb_pos;
    protected ByteBuffer bb;

    public ByteBuffer getByteBuffer() {
        return bb;
    }

    /** Offset of the field at vtable slot vtableOffset from the table start, or 0. */
    protected int __offset(int vtableOffset) {
        int vtable = bb_pos - bb.getInt(bb_pos);
        // vtableOffset is a byte offset into the vtable, so the first field is at 4, after the two
        // size shorts. Slots past the vtable's stored size read as absent, which covers trailing
        // fields the builder trimmed.
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }

    /** Follows an offset stored at the absolute position offset. */
    protected int __indirect(int offset) {
        return offset + bb.getInt(offset);
    }

    /** Element count of the vector whose field offset is given. */
    protected int __vector_len(int offset) {
        offset += bb_pos;
        // The stored int leads from the field to the vector's length prefix.
        offset += bb.getInt(offset);
        return bb.getInt(offset);
    }

    /** Absolute position of the first element of the vector whose field offset is given. */
    protected int __vector(int offset) {
        offset += bb_pos;
        // The + 4 skips the length prefix.
        return offset + bb.getInt(offset) + 4;
    }

    /** A view of a vector field's elements, or null when the field is absent. */
    protected ByteBuffer __vector_as_bytebuffer(int vectorOffset, int elemSize) {
        int o = __offset(vectorOffset);
        if (o == 0) {
            return null;
        }
        // A duplicate, so moving its position and limit leaves the shared bb unchanged.
        ByteBuffer view = bb.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int start = __vector(o);
        view.position(start);
        view.limit(start + __vector_len(o) * elemSize);
        return view;
    }
}
