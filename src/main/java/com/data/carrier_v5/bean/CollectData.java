/*
 * Abstract base for buffered samples; indexInBuffer records a position within a buffer.
 */
package com.data.carrier_v5.bean;

public abstract class CollectData {
    public int	indexInBuffer;
}
