package com.data.carrier_v5.builder;

/**
 * Builder of GPS track records; the manager creates it with the offline builder but calls nothing
 * on it.
 */
public class GpsTrackBuilder {
}
