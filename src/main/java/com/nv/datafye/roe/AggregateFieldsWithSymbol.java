/*
 * Holds one decoded entry of a live trade aggregates reply as plain fields. The constructor fills
 * them once from encoded bytes, and read-only getters expose them for Jackson to write in the
 * declared order. The nested Serializer produces the same layout through Codec.Writer and tags
 * each value with the field id the constructor switches on, so the two must keep their ids in
 * step.
 */
package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.io.IOBuffer;
import com.neeve.lang.XString;

/**
 * One entry of a live trade aggregates reply. Fields: timestamp=1 (long), openPrice=2,
 * openTime=3, highPrice=4, lowPrice=5, lastPrice=6 (double), lastSize=7 (int), lastTime=8,
 * totalCount=9, totalVolume=10 (long), symbol=11 (string).
 */
@JsonPropertyOrder({"symbol", "timestamp", "openPrice", "openTime", "highPrice", "lowPrice", "lastPrice", "lastSize",
    "lastTime", "totalCount", "totalVolume"})
public final class AggregateFieldsWithSymbol implements IAggregateFieldsWithSymbol {
    /** Writes one entry as a child element of the reply; done() closes the entry in the reply's bytes. */
    public static final class Serializer extends Codec.Writer {
        /**
         * Package-private, so only code in this package creates writers.
         */
        Serializer() {
        }

        /**
         * Each method writes one tagged value. A field never written reads back as zero, or null
         * for the symbol, because the reader leaves it untouched.
         */
        public Serializer timestamp(long v) {
            putLong(1, v);
            return this;
        }

        public Serializer openPrice(double v) {
            putDouble(2, v);
            return this;
        }

        public Serializer openTime(double v) {
            putDouble(3, v);
            return this;
        }

        public Serializer highPrice(double v) {
            putDouble(4, v);
            return this;
        }

        public Serializer lowPrice(double v) {
            putDouble(5, v);
            return this;
        }

        public Serializer lastPrice(double v) {
            putDouble(6, v);
            return this;
        }

        public Serializer lastSize(int v) {
            putInt(7, v);
            return this;
        }

        public Serializer lastTime(long v) {
            putLong(8, v);
            return this;
        }

        public Serializer totalCount(long v) {
            putLong(9, v);
            return this;
        }

        public Serializer totalVolume(long v) {
            putLong(10, v);
            return this;
        }

        /**
         * The symbol is written as a string field, the only variable-length value in an entry.
         */
        public Serializer symbol(XString v) {
            putString(11, v);
            return this;
        }
    }

    private String _symbol;
    private long _timestamp;
    private double _openPrice;
    private double _openTime;
    private double _highPrice;
    private double _lowPrice;
    private double _lastPrice;
    private int _lastSize;
    private long _lastTime;
    private long _totalCount;
    private long _totalVolume;

    /** Reads the entry whose fields are the len bytes at addr + pos. */
    AggregateFieldsWithSymbol(long addr, int pos, int len) {
        // Codec.walk calls back once per field with its id, the address, the value's position and
        // its length; only the string case uses the length.
        Codec.walk(addr, pos, len, (id, a, p, n) -> {
            // If an id repeats, the later value wins because each case overwrites. Unknown ids
            // fall to default and are skipped, so an entry carrying extra fields still reads.
            switch (id) {
                case 1: _timestamp = IOBuffer.getLong(a, p); break;
                case 2: _openPrice = IOBuffer.getDouble(a, p); break;
                case 3: _openTime = IOBuffer.getDouble(a, p); break;
                case 4: _highPrice = IOBuffer.getDouble(a, p); break;
                case 5: _lowPrice = IOBuffer.getDouble(a, p); break;
                case 6: _lastPrice = IOBuffer.getDouble(a, p); break;
                case 7: _lastSize = IOBuffer.getInt(a, p); break;
                case 8: _lastTime = IOBuffer.getLong(a, p); break;
                case 9: _totalCount = IOBuffer.getLong(a, p); break;
                case 10: _totalVolume = IOBuffer.getLong(a, p); break;
                case 11: _symbol = Codec.toString(a, p, n); break;
                default: break;
            }
        });
    }

    /** The symbol, or null when absent. */
    @JsonProperty
    @Override
    public String getSymbol() {
        return _symbol;
    }

    // Getters return the decoded values unchanged; with no setters, an entry is fixed after
    // construction.
    @JsonProperty
    @Override
    public long getTimestamp() {
        return _timestamp;
    }

    @JsonProperty
    @Override
    public double getOpenPrice() {
        return _openPrice;
    }

    @JsonProperty
    @Override
    public double getOpenTime() {
        return _openTime;
    }

    @JsonProperty
    @Override
    public double getHighPrice() {
        return _highPrice;
    }

    @JsonProperty
    @Override
    public double getLowPrice() {
        return _lowPrice;
    }

    @JsonProperty
    @Override
    public double getLastPrice() {
        return _lastPrice;
    }

    // lastSize is the only int field and is read with a 4-byte get.
    @JsonProperty
    @Override
    public int getLastSize() {
        return _lastSize;
    }

    @JsonProperty
    @Override
    public long getLastTime() {
        return _lastTime;
    }

    @JsonProperty
    @Override
    public long getTotalCount() {
        return _totalCount;
    }

    @JsonProperty
    @Override
    public long getTotalVolume() {
        return _totalVolume;
    }
}
