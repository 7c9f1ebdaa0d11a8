package com.data.carrier_v5.queue;

import com.data.carrier_v5.bean.CollectData;
import com.data.carrier_v5.bean.SensorGpsData;

/**
 * Acts as its own factory so every slot holds a SensorGpsData. Uses the default limit of 12 slots.
 */
public class SensorGpsBufferQueue extends BufferQueue implements IBuffer {
    public CollectData requestBuffer() {
        return super.requestBuffer(this);
    }

    @Override
    public CollectData create() {
        return new SensorGpsData();
    }
}
