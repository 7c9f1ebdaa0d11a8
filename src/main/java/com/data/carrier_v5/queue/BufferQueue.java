package com.data.carrier_v5.queue;

import com.data.carrier_v5.bean.CollectData;

import java.util.ArrayList;

/**
 * Pool of reusable CollectData slots. A slot's position in mSlots is its index, stored in
 * indexInBuffer so callers can pass it back to queueBuffer and dequeueBuffer.
 */
public class BufferQueue {
    private Object mLock;
    private ArrayList<Entry> mSlots;
    /**
     * The code below compares against the raw values 0 to 3, so these numbers must not change.
     */
    private static final int FREE = 0;
    private static final int ACQUIRED = 1;
    private static final int QUEUED = 2;
    private static final int DEQUEUED = 3;
    private int MAX_BUFFER_SLOTS = 12;

    public BufferQueue() {
        this.mLock = new Object();
        this.mSlots = new ArrayList<>();
    }

    public BufferQueue(int maxBufferSlots) {
        this.mLock = new Object();
        this.MAX_BUFFER_SLOTS = maxBufferSlots;
        this.mSlots = new ArrayList<>();
    }

    /**
     * Hands out the lowest-index slot that is FREE or DEQUEUED. Otherwise it creates one through
     * bufferInterface, and returns null once the list has grown past MAX_BUFFER_SLOTS.
     */
    public CollectData requestBuffer(IBuffer bufferInterface) {
        synchronized (this.mLock) {
            int cnt = this.mSlots.size();
            for (int i = 0; i < cnt; i++) {
                Entry buffer = this.mSlots.get(i);
                if (buffer.mStatus == 0) {
                    buffer.mStatus = 1;
                    buffer.mValue.indexInBuffer = i;
                    return buffer.mValue;
                }
                if (buffer.mStatus == 3) {
                    buffer.mStatus = 1;
                    buffer.mValue.indexInBuffer = i;
                    return buffer.mValue;
                }
            }
            if (this.mSlots.size() > this.MAX_BUFFER_SLOTS) {
                return null;
            }
            // The new slot goes at the end, so its index equals the old size cnt.
            Entry buffer2 = new Entry(bufferInterface.create());
            buffer2.mStatus = 1;
            this.mSlots.add(buffer2);
            buffer2.mValue.indexInBuffer = cnt;
            return buffer2.mValue;
        }
    }

    /**
     * Marks the slot QUEUED whatever state it was in. Returns false only when index is past the
     * end.
     */
    public boolean queueBuffer(int index) {
        synchronized (this.mLock) {
            if (index < this.mSlots.size()) {
                Entry buffer = this.mSlots.get(index);
                if (buffer != null) {
                    buffer.mStatus = 2;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * requestBuffer hands DEQUEUED slots out again.
     */
    public boolean dequeueBuffer(int index) {
        synchronized (this.mLock) {
            if (index < this.mSlots.size()) {
                Entry buffer = this.mSlots.get(index);
                if (buffer != null) {
                    buffer.mStatus = 3;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the stored Entry itself, or null for an index past the end.
     */
    public Entry getEntry(int index) {
        synchronized (this.mLock) {
            if (index < this.mSlots.size()) {
                return this.mSlots.get(index);
            }
            return null;
        }
    }

    public static class Entry {
        private int mStatus;
        private CollectData mValue;

        public Entry(CollectData value) {
            this.mValue = value;
        }

        public CollectData getValue() {
            return this.mValue;
        }
    }
}
