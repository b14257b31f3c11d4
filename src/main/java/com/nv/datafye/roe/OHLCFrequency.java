package com.nv.datafye.roe;

/** The bar interval of a live OHLC query; encoded as its ordinal in one byte. */
public enum OHLCFrequency {
    /**
     * Ordinals are the wire values; inserting a constant shifts them.
     */
    Second,
    Minute,
    Hour
}
