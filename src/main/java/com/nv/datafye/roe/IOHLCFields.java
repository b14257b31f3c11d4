package com.nv.datafye.roe;

/** The fields of one OHLC bar, as the state bars and the reply candles carry them. */
public interface IOHLCFields {
    long getTimestamp();

    double getOpen();

    double getHigh();

    double getLow();

    double getClose();

    long getVolume();

    /**
     * Count is carried by state bars and candles, not by bar messages.
     */
    long getCount();
}
