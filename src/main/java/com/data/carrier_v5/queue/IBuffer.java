package com.data.carrier_v5.queue;

import com.data.carrier_v5.bean.CollectData;

/**
 * Factory for new slot values. BufferQueue calls create while holding its lock, and only when no
 * slot can be reused.
 */
public interface IBuffer {
    CollectData create();
}
