package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.io.IOBuffer;

/**
 * One candle of a live OHLCs reply, read from the bytes of a state bar: timestamp=1 (long),
 * open=2, high=3, low=4, close=5 (double), volume=6, count=7 (long); other ids (such as a current
 * bar's published=8) are skipped.
 */
@JsonPropertyOrder({"timestamp", "open", "high", "low", "close", "volume", "count"})
public final class OHLCFields implements IOHLCFields {
    // Fields default to zero, so a candle missing an id reports 0 for it.
    private long _timestamp;
    private double _open;
    private double _high;
    private double _low;
    private double _close;
    private long _volume;
    private long _count;

    /** Reads the candle whose fields are the len bytes at addr + pos. */
    OHLCFields(long addr, int pos, int len) {
        // If an id occurs twice, the later value wins. Ids outside 1..7 fall to the default case
        // and are ignored.
        Codec.walk(addr, pos, len, (id, a, p, n) -> {
            switch (id) {
                case 1: _timestamp = IOBuffer.getLong(a, p); break;
                case 2: _open = IOBuffer.getDouble(a, p); break;
                case 3: _high = IOBuffer.getDouble(a, p); break;
                case 4: _low = IOBuffer.getDouble(a, p); break;
                case 5: _close = IOBuffer.getDouble(a, p); break;
                case 6: _volume = IOBuffer.getLong(a, p); break;
                case 7: _count = IOBuffer.getLong(a, p); break;
                default: break;
            }
        });
    }

    @JsonProperty
    @Override
    public long getTimestamp() {
        return _timestamp;
    }

    @JsonProperty
    @Override
    public double getOpen() {
        return _open;
    }

    @JsonProperty
    @Override
    public double getHigh() {
        return _high;
    }

    @JsonProperty
    @Override
    public double getLow() {
        return _low;
    }

    @JsonProperty
    @Override
    public double getClose() {
        return _close;
    }

    @JsonProperty
    @Override
    public long getVolume() {
        return _volume;
    }

    @JsonProperty
    @Override
    public long getCount() {
        return _count;
    }
}
