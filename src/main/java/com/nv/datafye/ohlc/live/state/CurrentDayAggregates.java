/*
 * Holds a symbol's current-day trade aggregates as an entity that keeps its fields as tagged bytes
 * in a native memory block and decodes them lazily into a Pojo. deserialize copies a packet body
 * into the block and resets the Pojo. The next getter, has, set or clear call then runs the
 * Deserializer over the block, which calls back into the Pojo to fill its slots and presence bits.
 * Setters and JSON reads change only the Pojo, and the block keeps the bytes last copied in.
 * Instances come from a pooled factory and go back to the pool when their reference count drops to
 * zero.
 */
package com.nv.datafye.ohlc.live.state;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.IXStringFactory;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.impl.RogNode;
import com.neeve.util.UtlPool;

import java.util.Arrays;

/**
 * The trade aggregates of a symbol's current day. Setters fill the pojo, which is first read from
 * the native buffer: per field a 2-byte (id << 3 | code) header and the value: ids 1 to 10 as below,
 * lastSize an int (code 3), the others 8 bytes (code 4), and symbol 11 as UTF-8 text (code 0).
 */
@AdmFactoryInfo(factoryClass = StateFactory.class, vfid = -700, ofid = -700, typeId = StateFactory.ID_CurrentDayAggregates)
@JsonPropertyOrder({"timestamp", "openPrice", "openTime", "highPrice", "lowPrice", "lastPrice", "lastSize", "lastTime",
    "totalCount", "totalVolume", "symbol"})
public final class CurrentDayAggregates extends RogNode
    implements ICurrentDayAggregates, UtlPool.Item<CurrentDayAggregates> {

    // field ids, also the slots of the pojo's values
    private static final int TIMESTAMP = 1, OPEN_PRICE = 2, OPEN_TIME = 3, HIGH_PRICE = 4, LOW_PRICE = 5, LAST_PRICE = 6,
        LAST_SIZE = 7, LAST_TIME = 8, TOTAL_COUNT = 9, TOTAL_VOLUME = 10, SYMBOL = 11;

    // Carries the entity id into the pool's factory and reports back, through wasCreated, whether
    // the factory built a new entity for that request.
    static final class CurrentDayAggregatesPoolFactoryItemCreateArgument {
        UUID id;
        boolean wasCreated;

        /**
         * Clears wasCreated so that only a createItem run for this request can set it, and returns
         * this so the argument can be passed inline.
         */
        CurrentDayAggregatesPoolFactoryItemCreateArgument init(final UUID id) {
            this.id = id;
            this.wasCreated = false;
            return this;
        }
    }

    static final UtlPool<CurrentDayAggregates> _entityPool = UtlPool.create("quark.entity", "CurrentDayAggregatesQuarkEntity.700.7",
        new UtlPool.Factory<CurrentDayAggregates>() {
            @Override
            public CurrentDayAggregates createItem(final Object argument) {
                final CurrentDayAggregatesPoolFactoryItemCreateArgument arg = (CurrentDayAggregatesPoolFactoryItemCreateArgument) argument;
                // Marks the argument so the requester can tell a freshly built entity from one
                // handed back by the pool.
                arg.wasCreated = true;
                return new CurrentDayAggregates(arg.id);
            }

            @Override
            public CurrentDayAggregates[] createItemArray(final int size) {
                return new CurrentDayAggregates[size];
            }
        }, UtlPool.Params.create().setThreaded(true));

    /** Walks the fields of a buffer; ids it does not know are skipped by the size their code gives. */
    public static final class Deserializer {
        public interface Callback {
            default void handleTimestamp(long value) {}
            default void handleOpenPrice(double value) {}
            default void handleOpenTime(double value) {}
            default void handleHighPrice(double value) {}
            default void handleLowPrice(double value) {}
            default void handleLastPrice(double value) {}
            default void handleLastSize(int value) {}
            default void handleLastTime(long value) {}
            default void handleTotalCount(long value) {}
            default void handleTotalVolume(long value) {}
            default void handleSymbol(XStringDeserializer value) {}
        }

        private final XStringDeserializer _string = new XStringDeserializer();
        private long _addr;
        private int _offset;
        private int _len;

        public Deserializer init(final long addr, final int offset, final int len) {
            _addr = addr;
            _offset = offset;
            _len = len;
            return this;
        }

        /**
         * Each step reads a 16-bit header, takes the id from its upper bits and the code from its
         * low three bits, and moves past the value by a width the code fixes. Code 1 is 1 byte, 2
         * is 2, 3 is 4 and 4 is 8. Code 0 is a 4-byte length followed by that many bytes. The walk
         * ends once offset reaches the start offset plus len.
         */
        public void run(final Callback callback) {
            final long addr = _addr;
            for (int offset = _offset, limit = _offset + _len; offset < limit; ) {
                // Masking drops the sign extension of getShort, so the >>> 3 below gives an id
                // from 0 to 8191 rather than a huge value for headers with the top bit set.
                final int field = IOBuffer.getShort(addr, offset) & 0xFFFF;
                offset += 2;
                switch (field >>> 3) {
                    case 1: callback.handleTimestamp(IOBuffer.getLong(addr, offset)); break;
                    case 2: callback.handleOpenPrice(IOBuffer.getDouble(addr, offset)); break;
                    case 3: callback.handleOpenTime(IOBuffer.getDouble(addr, offset)); break;
                    case 4: callback.handleHighPrice(IOBuffer.getDouble(addr, offset)); break;
                    case 5: callback.handleLowPrice(IOBuffer.getDouble(addr, offset)); break;
                    case 6: callback.handleLastPrice(IOBuffer.getDouble(addr, offset)); break;
                    case 7: callback.handleLastSize(IOBuffer.getInt(addr, offset)); break;
                    case 8: callback.handleLastTime(IOBuffer.getLong(addr, offset)); break;
                    case 9: callback.handleTotalCount(IOBuffer.getLong(addr, offset)); break;
                    case 10: callback.handleTotalVolume(IOBuffer.getLong(addr, offset)); break;
                    // The value is a 4-byte length and then the text, so the one shared
                    // XStringDeserializer is pointed past the length and handed over. It is
                    // re-initialised for every symbol field, so a callback must copy the text if
                    // it needs it after returning.
                    case 11: callback.handleSymbol(_string.init(addr, offset + 4, IOBuffer.getInt(addr, offset))); break;
                    // Unknown ids get no callback but still go through the code check and skip
                    // below, so newer fields do not stop the walk.
                    default: break;
                }
                final int code = field & 0x7;
                // Codes 5 to 7 have no defined width, so the position of the next header cannot be
                // found; the walk stops with an exception instead of reading from a wrong offset.
                if (code > 4) {
                    throw new IllegalStateException("corrupt field - #" + (field >>> 3));
                }
                // Example: header 0x0054 is id 10 with code 4, so offset moves 1 << 3 = 8 bytes.
                // Header 0x0058 is id 11 with code 0, and a stored length of 4 moves offset 4 + 4
                // = 8 bytes.
                offset += code == 0 ? 4 + IOBuffer.getInt(addr, offset) : 1 << (code - 1);
            }
        }
    }

    /** The field values by id (doubles as their raw bits); a bit per id tells a set 0 from an absent field. */
    static final class Pojo implements Deserializer.Callback {
        private final Deserializer _reader = new Deserializer();
        /**
         * Indexed directly by field id, so slot 0 is never used and the array needs SYMBOL + 1
         * entries.
         */
        private final long[] _values = new long[SYMBOL + 1];
        /**
         * The symbol text lives here rather than in _values; the SYMBOL slot only carries the
         * presence bit.
         */
        private final XString _symbol = XString.create();
        /**
         * Bit n set means field n is present; ids 1 to 11 fit in the int.
         */
        private int _bits;
        /**
         * False until load has run over the entity's current bytes; pojo() checks it to decide
         * when to decode.
         */
        private boolean _initialized;

        boolean has(final int id) {
            return (_bits & (1 << id)) != 0;
        }

        void set(final int id, final long value) {
            _values[id] = value;
            _bits |= 1 << id;
        }

        /**
         * Acts only on a present field and zeroes its slot, so a later getter returns 0 instead of
         * the old value.
         */
        void unset(final int id) {
            if (has(id)) {
                _values[id] = 0;
                _bits &= ~(1 << id);
            }
        }

        /** Empties the fields; the next pojo() reloads them from the entity's buffer. */
        void reset() {
            Arrays.fill(_values, 0);
            _symbol.clear();
            _bits = 0;
            _initialized = false;
        }

        /**
         * Resetting first keeps fields from earlier bytes from surviving a decode. _initialized is
         * set only after run returns, so a corrupt buffer leaves the pojo undecoded and the next
         * access tries again.
         */
        void load(final long addr, final int len) {
            reset();
            _reader.init(addr, 0, len).run(this);
            _initialized = true;
        }

        @Override public void handleTimestamp(final long value) { set(TIMESTAMP, value); }
        @Override public void handleOpenPrice(final double value) { set(OPEN_PRICE, Double.doubleToRawLongBits(value)); }
        @Override public void handleOpenTime(final double value) { set(OPEN_TIME, Double.doubleToRawLongBits(value)); }
        @Override public void handleHighPrice(final double value) { set(HIGH_PRICE, Double.doubleToRawLongBits(value)); }
        @Override public void handleLowPrice(final double value) { set(LOW_PRICE, Double.doubleToRawLongBits(value)); }
        @Override public void handleLastPrice(final double value) { set(LAST_PRICE, Double.doubleToRawLongBits(value)); }
        @Override public void handleLastSize(final int value) { set(LAST_SIZE, value); }
        @Override public void handleLastTime(final long value) { set(LAST_TIME, value); }
        @Override public void handleTotalCount(final long value) { set(TOTAL_COUNT, value); }
        @Override public void handleTotalVolume(final long value) { set(TOTAL_VOLUME, value); }
        /**
         * Copies the text out of the shared string deserializer into _symbol, then marks the field
         * present; the 0 stored in its slot is never read by the symbol accessors.
         */
        @Override public void handleSymbol(final XStringDeserializer value) { value.getTo(_symbol); set(SYMBOL, 0); }
    }

    // Null until setPool is called; while null, dispose neither throws on a negative count nor
    // returns the entity anywhere.
    private UtlPool<CurrentDayAggregates> _pool;
    // Address of the native block holding the field bytes, 0 when none is allocated; _length
    // counts the bytes in use and _capacity the bytes allocated.
    private long _buffer;
    private int _length;
    private int _capacity;
    // Created on first access and kept across deserialize and clear(false, ...), which only reset
    // it.
    private Pojo _pojo;

    CurrentDayAggregates(final UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_CurrentDayAggregates, id, true);
    }

    public static CurrentDayAggregates create() {
        return StateFactory.createCurrentDayAggregates();
    }

    // Grows the native buffer (at least doubling) and returns its possibly new address.
    private long capacity(final int size) {
        // Example: with no block and size 10 the new capacity is max(max(10, 16), 0) = 16. A later
        // size of 20 gives max(20, 32) = 32. A size of 0 with no block still allocates 16 bytes.
        if (_buffer == 0 || size > _capacity) {
            final int capacity = Math.max(Math.max(size, 16), _capacity * 2);
            _buffer = IOBuffer.ensureMemoryBlockCapacity(_buffer, _capacity, capacity, false);
            _capacity = capacity;
        }
        return _buffer;
    }

    private Pojo pojo() {
        // recordAsDirty runs only when the pojo is first created, and that can come from a plain
        // getter as well as a setter.
        if (_pojo == null) {
            recordAsDirty();
            _pojo = new Pojo();
        }
        // After deserialize or clear the pojo has been reset, so this decodes the current _length
        // bytes; with _length 0 the loop never runs and the pojo stays empty.
        if (!_pojo._initialized) {
            _pojo.load(_buffer, _length);
        }
        return _pojo;
    }

    private Pojo write() {
        // Every setter and clear method goes through here, so a read-only node rejects changes
        // before the pojo is touched, while getters still work through pojo().
        if (readOnly) {
            throw new IllegalStateException("node is read only");
        }
        return pojo();
    }

    /** Empties the fields; the buffer is freed when either flag is set, else only its length is reset. */
    public final void clear(final boolean disposeDeserializers, final boolean freeBackingStorage) {
        if (_pojo != null) {
            _pojo.reset();
        }
        // With the pojo dropped, the next access builds a new one and so calls recordAsDirty
        // again.
        if (disposeDeserializers) {
            _pojo = null;
        }
        if ((freeBackingStorage || disposeDeserializers) && _buffer != 0) {
            IOBuffer.freeMemoryBlock(_buffer, _capacity);
            _buffer = 0;
            _capacity = 0;
        }
        // Zeroing the length makes the next decode see no fields, even when the block itself is
        // kept for reuse.
        _length = 0;
        readOnly = false;
    }

    @Override
    public final CurrentDayAggregates deserialize(final PktPacket packet) {
        try {
            // The body is copied into this entity's own block because the packet is disposed in
            // the finally block whether this returns or throws.
            final IOElasticBuffer data = packet.getBody().getBuffer();
            // Resetting rather than dropping the pojo makes the next access decode the newly
            // copied bytes.
            if (_pojo != null) {
                _pojo.reset();
            }
            _length = data.getLength();
            // capacity first grows the block to at least _length bytes and returns its address.
            // The copy then takes the body's bytes from its native address at its offset and lands
            // them at offset 0.
            IOBuffer.copy(data.getBackingBufferUnsafe().getNativeAddress(), data.getOffset(), capacity(_length), 0, _length);
            return this;
        } finally {
            packet.dispose();
        }
    }

    public final CurrentDayAggregates deserializeFromRawJson(final String json) {
        try {
            // Jackson's readerForUpdating applies the JSON properties to this same entity through
            // the annotated setters, so fields not named in the JSON keep their values. A
            // read-only node fails here. Any error is rethrown unchecked.
            return StateFactory.mapper.readerForUpdating(this).readValue(json);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final CurrentDayAggregates deserializeFromJson(final String json) {
        return deserializeFromRawJson(json);
    }

    public final String toJsonString() {
        try {
            // Goes through the annotated getters in JsonPropertyOrder order, so the block is
            // decoded first if the pojo is not yet initialised.
            return StateFactory.mapper.writeValueAsString(this);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Reference counted: at 0 the entity goes back to its pool, whose get() re-inits it.
    @Override
    public int dispose() {
        // super.dispose returns the remaining reference count. Below zero means the entity was
        // already released, which is treated as an error only when it belongs to a pool.
        final int count = super.dispose();
        if (count < 0 && _pool != null) {
            throw new IllegalStateException("attempt to dispose an already disposed entity");
        } else if (count == 0 && _pool != null) {
            _pool.put(this);
        }
        return count;
    }

    @Override
    public final CurrentDayAggregates init() {
        // Keeps the pojo and native block for reuse and only empties them, unlike clear(true,
        // ...).
        clear(false, false);
        return this;
    }

    @Override
    public final CurrentDayAggregates setPool(final UtlPool<CurrentDayAggregates> pool) {
        _pool = pool;
        return this;
    }

    // Doubles are kept as raw long bits in the shared slots and converted back here, so a price
    // that was never set reads as 0.0.
    private double getDouble(final int id) {
        return Double.longBitsToDouble(pojo()._values[id]);
    }

    private void setDouble(final int id, final double val) {
        write().set(id, Double.doubleToRawLongBits(val));
    }

    @Override @JsonProperty("timestamp") public final void setTimestamp(final long val) { write().set(TIMESTAMP, val); }
    @Override @JsonProperty("timestamp") public final long getTimestamp() { return pojo()._values[TIMESTAMP]; }
    @Override public final boolean hasTimestamp() { return pojo().has(TIMESTAMP); }
    @Override public final void clearTimestamp() { write().unset(TIMESTAMP); }

    @Override @JsonProperty("openPrice") public final void setOpenPrice(final double val) { setDouble(OPEN_PRICE, val); }
    @Override @JsonProperty("openPrice") public final double getOpenPrice() { return getDouble(OPEN_PRICE); }
    @Override public final boolean hasOpenPrice() { return pojo().has(OPEN_PRICE); }
    @Override public final void clearOpenPrice() { write().unset(OPEN_PRICE); }

    @Override @JsonProperty("openTime") public final void setOpenTime(final double val) { setDouble(OPEN_TIME, val); }
    @Override @JsonProperty("openTime") public final double getOpenTime() { return getDouble(OPEN_TIME); }
    @Override public final boolean hasOpenTime() { return pojo().has(OPEN_TIME); }
    @Override public final void clearOpenTime() { write().unset(OPEN_TIME); }

    @Override @JsonProperty("highPrice") public final void setHighPrice(final double val) { setDouble(HIGH_PRICE, val); }
    @Override @JsonProperty("highPrice") public final double getHighPrice() { return getDouble(HIGH_PRICE); }
    @Override public final boolean hasHighPrice() { return pojo().has(HIGH_PRICE); }
    @Override public final void clearHighPrice() { write().unset(HIGH_PRICE); }

    @Override @JsonProperty("lowPrice") public final void setLowPrice(final double val) { setDouble(LOW_PRICE, val); }
    @Override @JsonProperty("lowPrice") public final double getLowPrice() { return getDouble(LOW_PRICE); }
    @Override public final boolean hasLowPrice() { return pojo().has(LOW_PRICE); }
    @Override public final void clearLowPrice() { write().unset(LOW_PRICE); }

    @Override @JsonProperty("lastPrice") public final void setLastPrice(final double val) { setDouble(LAST_PRICE, val); }
    @Override @JsonProperty("lastPrice") public final double getLastPrice() { return getDouble(LAST_PRICE); }
    @Override public final boolean hasLastPrice() { return pojo().has(LAST_PRICE); }
    @Override public final void clearLastPrice() { write().unset(LAST_PRICE); }

    @Override @JsonProperty("lastSize") public final void setLastSize(final int val) { write().set(LAST_SIZE, val); }
    // lastSize is stored widened in a long slot; the cast gives back the int that was set or
    // decoded.
    @Override @JsonProperty("lastSize") public final int getLastSize() { return (int) pojo()._values[LAST_SIZE]; }
    @Override public final boolean hasLastSize() { return pojo().has(LAST_SIZE); }
    @Override public final void clearLastSize() { write().unset(LAST_SIZE); }

    @Override @JsonProperty("lastTime") public final void setLastTime(final long val) { write().set(LAST_TIME, val); }
    @Override @JsonProperty("lastTime") public final long getLastTime() { return pojo()._values[LAST_TIME]; }
    @Override public final boolean hasLastTime() { return pojo().has(LAST_TIME); }
    @Override public final void clearLastTime() { write().unset(LAST_TIME); }

    @Override @JsonProperty("totalCount") public final void setTotalCount(final long val) { write().set(TOTAL_COUNT, val); }
    @Override @JsonProperty("totalCount") public final long getTotalCount() { return pojo()._values[TOTAL_COUNT]; }
    @Override public final boolean hasTotalCount() { return pojo().has(TOTAL_COUNT); }
    @Override public final void clearTotalCount() { write().unset(TOTAL_COUNT); }

    @Override @JsonProperty("totalVolume") public final void setTotalVolume(final long val) { write().set(TOTAL_VOLUME, val); }
    @Override @JsonProperty("totalVolume") public final long getTotalVolume() { return pojo()._values[TOTAL_VOLUME]; }
    @Override public final boolean hasTotalVolume() { return pojo().has(TOTAL_VOLUME); }
    @Override public final void clearTotalVolume() { write().unset(TOTAL_VOLUME); }

    // A null string clears the symbol through setSymbolFrom; otherwise a new XString wraps the
    // text and setSymbolFrom puts its value into the pojo's symbol.
    @Override @JsonProperty("symbol") public final void setSymbol(final String val) { setSymbolFrom(val == null ? null : XString.create(val)); }
    // hasSymbol runs pojo() first, so _pojo is non-null by the time it is read directly here.
    @Override @JsonProperty("symbol") public final String getSymbol() { return hasSymbol() ? _pojo._symbol.toString() : null; }
    @Override public final void lendSymbol(final XString val) { setSymbolFrom(val); }
    // Reads the same layout as a code 0 value: a 4-byte length at addr and the text from addr + 4.
    // write() runs first, which makes _pojo non-null for the set that follows.
    @Override public final void setSymbolFrom(final long addr) { write()._symbol.setFrom(addr, 4, IOBuffer.getInt(addr, 0)); _pojo.set(SYMBOL, 0); }
    // Returns null when the symbol is absent; otherwise fills a new string from the factory with
    // the symbol's value.
    @Override public final <T extends XString> T getSymbolTo(final IXStringFactory<T> fac) { if (!hasSymbol()) return null; final T t = fac.createXString(); t.setValue(_pojo._symbol); return t; }
    @Override public final void setSymbolFrom(final XString val) { if (val == null) clearSymbol(); else { write()._symbol.setValue(val); _pojo.set(SYMBOL, 0); } }
    // Leaves val untouched when the symbol is absent.
    @Override public final void getSymbolTo(final XString val) { if (hasSymbol()) val.setValue(_pojo._symbol); }
    // Hands out the pojo's own XString, so later setSymbolFrom or clearSymbol calls on this pojo
    // show through the returned object.
    @Override public final XString getSymbolUnsafe() { return hasSymbol() ? _pojo._symbol : null; }
    // The text is cleared after unset because unset only drops the presence bit and slot value,
    // not _symbol.
    @Override public final void clearSymbol() { write().unset(SYMBOL); _pojo._symbol.clear(); }
    @Override public final boolean hasSymbol() { return pojo().has(SYMBOL); }
}
