/*
 * Holds a symbol's current-hour bar as an entity whose fields live as tagged bytes in a native
 * memory block and are decoded lazily into a Pojo on first access. Setters, clears and JSON reads
 * change the Pojo, marking it dirty. sync then rewrites the block from the Pojo through the
 * Serializer, in id order, and records the length that getSerializedBuffer and
 * getSerializedBufferLength expose. deserialize copies a packet body into the block and resets the
 * Pojo so the next access decodes the new bytes. Entities come from a pool and return to it when
 * their reference count reaches zero.
 */
package com.nv.datafye.ohlc.live.state;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.impl.RogNode;
import com.neeve.util.UtlPool;

import java.util.Arrays;

/**
 * The current hour bar of a symbol. Setters fill the pojo; sync() writes its fields to the native
 * buffer as a 2-byte (id << 3 | code) header and the value. The ids are the same in every bar, as
 * a query reply carries these bytes as its candles.
 */
@AdmFactoryInfo(factoryClass = StateFactory.class, vfid = -700, ofid = -700, typeId = StateFactory.ID_CurrentHourOHLC)
@JsonPropertyOrder({"timestamp", "open", "high", "low", "close", "volume", "count", "published"})
public final class CurrentHourOHLC extends RogNode
    implements ICurrentHourOHLC, UtlPool.Item<CurrentHourOHLC> {

    // field ids, also the slots of the pojo's values
    private static final int TIMESTAMP = 1, OPEN = 2, HIGH = 3, LOW = 4, CLOSE = 5, VOLUME = 6, COUNT = 7, PUBLISHED = 8;

    // Passes the entity id into the pool's factory and tells the requester, through wasCreated,
    // whether a new entity was built for the request.
    static final class CurrentHourOHLCPoolFactoryItemCreateArgument {
        UUID id;
        boolean wasCreated;

        /**
         * Resets wasCreated so that only this request's createItem can set it, and returns this so
         * the argument can be passed inline.
         */
        CurrentHourOHLCPoolFactoryItemCreateArgument init(final UUID id) {
            this.id = id;
            this.wasCreated = false;
            return this;
        }
    }

    static final UtlPool<CurrentHourOHLC> _entityPool = UtlPool.create("quark.entity", "CurrentHourOHLCQuarkEntity.700.6",
        new UtlPool.Factory<CurrentHourOHLC>() {
            @Override
            public CurrentHourOHLC createItem(final Object argument) {
                final CurrentHourOHLCPoolFactoryItemCreateArgument arg = (CurrentHourOHLCPoolFactoryItemCreateArgument) argument;
                // Lets the requester tell a freshly built entity from a reused one.
                arg.wasCreated = true;
                return new CurrentHourOHLC(arg.id);
            }

            @Override
            public CurrentHourOHLC[] createItemArray(final int size) {
                return new CurrentHourOHLC[size];
            }
        }, UtlPool.Params.create().setThreaded(true));

    /** Writes fields into the entity's buffer, growing it as needed; done() records the length. */
    public static final class Serializer {
        /**
         * _addr caches the block address for the writes; _len is the byte count written so far in
         * this pass.
         */
        private CurrentHourOHLC _entity;
        private long _addr;
        private int _len;

        /**
         * Starts at offset 0 of the entity's block, so each serialize pass replaces the earlier
         * bytes rather than appending to them.
         */
        Serializer init(final CurrentHourOHLC entity) {
            _entity = entity;
            _addr = entity._buffer;
            _len = 0;
            return this;
        }

        // code 1 (published) writes one byte, code 4 eight (long, double bits)
        Serializer put(final int id, final int code, final long value) {
            // capacity is asked for the bytes written so far plus this field: 3 for code 1 (header
            // and one byte) or 10 for code 4 (header and eight bytes). _addr is refreshed because
            // growing the block may move it.
            _addr = _entity.capacity(_len + (code == 1 ? 3 : 10));
            // Example: id 8 with code 1 gives header (8 << 3) | 1 = 65; id 1 with code 4 gives 12.
            IOBuffer.putShort(_addr, _len, (short) ((id << 3) | code));
            if (code == 1) {
                IOBuffer.putByte(_addr, _len + 2, (byte) value);
            } else {
                IOBuffer.putLong(_addr, _len + 2, value);
            }
            _len += code == 1 ? 3 : 10;
            return this;
        }

        /**
         * Publishes the byte count as the entity's length; until this runs, _length still holds
         * the earlier value.
         */
        public int done() {
            return _entity._length = _len;
        }
    }

    /** Walks the fields of a buffer; ids it does not know are skipped by the size their code gives. */
    public static final class Deserializer {
        public interface Callback {
            default void handleTimestamp(long value) {}
            default void handleOpen(double value) {}
            default void handleHigh(double value) {}
            default void handleLow(double value) {}
            default void handleClose(double value) {}
            default void handleVolume(long value) {}
            default void handleCount(long value) {}
            default void handlePublished(boolean value) {}
        }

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
         * Each header carries the id in its upper bits and a width code in its low three bits.
         * Codes 1 to 4 mean 1, 2, 4 or 8 bytes, and code 0 means a 4-byte length plus that many
         * bytes. The walk ends once offset reaches the start offset plus len.
         */
        public void run(final Callback callback) {
            final long addr = _addr;
            for (int offset = _offset, limit = _offset + _len; offset < limit; ) {
                // The mask undoes getShort's sign extension, so the shift below gives an id from 0
                // to 8191.
                final int field = IOBuffer.getShort(addr, offset) & 0xFFFF;
                offset += 2;
                switch (field >>> 3) {
                    case 1: callback.handleTimestamp(IOBuffer.getLong(addr, offset)); break;
                    case 2: callback.handleOpen(IOBuffer.getDouble(addr, offset)); break;
                    case 3: callback.handleHigh(IOBuffer.getDouble(addr, offset)); break;
                    case 4: callback.handleLow(IOBuffer.getDouble(addr, offset)); break;
                    case 5: callback.handleClose(IOBuffer.getDouble(addr, offset)); break;
                    case 6: callback.handleVolume(IOBuffer.getLong(addr, offset)); break;
                    case 7: callback.handleCount(IOBuffer.getLong(addr, offset)); break;
                    // Published is a single byte, read as true for any nonzero value.
                    case 8: callback.handlePublished(IOBuffer.getByte(addr, offset) != 0); break;
                    // Unknown ids get no callback but are still stepped over by their code below.
                    default: break;
                }
                final int code = field & 0x7;
                // Codes 5 to 7 have no width, so the next header cannot be located and the walk
                // stops with an exception.
                if (code > 4) {
                    throw new IllegalStateException("corrupt field - #" + (field >>> 3));
                }
                // Example: header 65 has code 1 and moves offset by 1 << 0 = 1 byte; header 12 has
                // code 4 and moves it by 1 << 3 = 8.
                offset += code == 0 ? 4 + IOBuffer.getInt(addr, offset) : 1 << (code - 1);
            }
        }
    }

    /** The field values by id (doubles as their raw bits); a bit per id tells a set 0 from an absent field. */
    static final class Pojo implements Deserializer.Callback {
        private final Deserializer _reader = new Deserializer();
        /**
         * Indexed by field id, so slot 0 is unused and the array needs PUBLISHED + 1 entries.
         */
        private final long[] _values = new long[PUBLISHED + 1];
        private int _bits;
        private boolean _initialized;
        /**
         * True after any set, or unset of a present field, since the last load or sync; load
         * clears it because its own callbacks call set.
         */
        private boolean _dirty;

        boolean has(final int id) {
            return (_bits & (1 << id)) != 0;
        }

        void set(final int id, final long value) {
            _values[id] = value;
            _bits |= 1 << id;
            _dirty = true;
        }

        /**
         * Unsetting an absent field leaves _dirty alone, so clearing a field that was never set
         * does not force a rewrite.
         */
        void unset(final int id) {
            if (has(id)) {
                _values[id] = 0;
                _bits &= ~(1 << id);
                _dirty = true;
            }
        }

        /** Empties the fields; the next pojo() reloads them from the entity's buffer. */
        void reset() {
            Arrays.fill(_values, 0);
            _bits = 0;
            // Clearing _dirty here means changes not yet synced are dropped rather than written.
            _initialized = _dirty = false;
        }

        /**
         * Resets first so stale fields cannot survive. _dirty is cleared after run, since decoding
         * itself went through set, and _initialized is set last so a corrupt buffer is decoded
         * again on the next access.
         */
        void load(final long addr, final int len) {
            reset();
            _reader.init(addr, 0, len).run(this);
            _dirty = false;
            _initialized = true;
        }

        /**
         * Writes present ids in ascending order, published with code 1 and the rest with code 4.
         * Example: timestamp, close and published give 10 + 10 + 3 = 23 bytes. Ids a decoded
         * buffer carried beyond these eight are not kept in the pojo, so a rewrite leaves them
         * out.
         */
        int serialize(final Serializer s) {
            for (int id = TIMESTAMP; id <= PUBLISHED; id++) {
                if (has(id)) {
                    s.put(id, id == PUBLISHED ? 1 : 4, _values[id]);
                }
            }
            return s.done();
        }

        @Override public void handleTimestamp(final long value) { set(TIMESTAMP, value); }
        @Override public void handleOpen(final double value) { set(OPEN, Double.doubleToRawLongBits(value)); }
        @Override public void handleHigh(final double value) { set(HIGH, Double.doubleToRawLongBits(value)); }
        @Override public void handleLow(final double value) { set(LOW, Double.doubleToRawLongBits(value)); }
        @Override public void handleClose(final double value) { set(CLOSE, Double.doubleToRawLongBits(value)); }
        @Override public void handleVolume(final long value) { set(VOLUME, value); }
        @Override public void handleCount(final long value) { set(COUNT, value); }
        /**
         * Kept as 1 or 0 so serialize's byte write stores exactly that value.
         */
        @Override public void handlePublished(final boolean value) { set(PUBLISHED, value ? 1 : 0); }
    }

    private UtlPool<CurrentHourOHLC> _pool;
    // Address of the native block, 0 when none is allocated; _length counts the bytes holding
    // fields and _capacity the bytes allocated.
    private long _buffer;
    private int _length;
    private int _capacity;
    // Made on the first sync that has changes and reused after; clear(true, ...) drops it.
    private Serializer _serializer;
    private Pojo _pojo;

    CurrentHourOHLC(final UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_CurrentHourOHLC, id, true);
    }

    public static CurrentHourOHLC create() {
        return StateFactory.createCurrentHourOHLC();
    }

    // Grows the native buffer (at least doubling) and returns its possibly new address.
    private long capacity(final int size) {
        // Example: first call with size 10 allocates max(max(10, 16), 0) = 16 bytes; a later size
        // of 20 grows it to max(20, 32) = 32.
        if (_buffer == 0 || size > _capacity) {
            final int capacity = Math.max(Math.max(size, 16), _capacity * 2);
            _buffer = IOBuffer.ensureMemoryBlockCapacity(_buffer, _capacity, capacity, false);
            _capacity = capacity;
        }
        return _buffer;
    }

    private Pojo pojo() {
        // recordAsDirty runs only when the pojo is first created, which a getter can trigger as
        // well as a setter.
        if (_pojo == null) {
            recordAsDirty();
            _pojo = new Pojo();
        }
        // A reset pojo decodes the current _length bytes; with _length 0 it stays empty.
        if (!_pojo._initialized) {
            _pojo.load(_buffer, _length);
        }
        return _pojo;
    }

    private Pojo write() {
        // Setters and clear methods pass through here, so a read-only node refuses changes while
        // getters still work.
        if (readOnly) {
            throw new IllegalStateException("node is read only");
        }
        return pojo();
    }

    // Returns the block address, 0 before anything allocates it. A later sync or deserialize that
    // grows the block may move it, and clear with either flag frees it.
    public final long getSerializedBuffer() {
        return _buffer;
    }

    // Counts the bytes last serialized or copied in; pojo changes count only after sync.
    public final int getSerializedBufferLength() {
        return _length;
    }

    /** Writes a changed pojo to the buffer; an entity never written gets an empty buffer. */
    public final void sync() {
        // An undecoded pojo still matches the buffer and a clean one has nothing new, so only a
        // decoded, changed pojo is rewritten.
        if (_pojo != null && _pojo._initialized && _pojo._dirty) {
            if (_serializer == null) {
                _serializer = new Serializer();
            }
            // done inside serialize sets _length, and clearing _dirty afterwards keeps the next
            // sync from rewriting the same fields.
            _pojo.serialize(_serializer.init(this));
            _pojo._dirty = false;
        } else if (_buffer == 0) {
            // capacity(0) allocates 16 bytes, so getSerializedBuffer returns a nonzero address
            // even when no field was ever written.
            capacity(0);
        }
    }

    /** Empties the fields; the buffer is freed when either flag is set, else only its length is reset. */
    public final void clear(final boolean disposeDeserializers, final boolean freeBackingStorage) {
        if (_pojo != null) {
            _pojo.reset();
        }
        // The next access builds a new pojo, calling recordAsDirty again, and the next sync with
        // changes builds a new serializer.
        if (disposeDeserializers) {
            _pojo = null;
            _serializer = null;
        }
        if ((freeBackingStorage || disposeDeserializers) && _buffer != 0) {
            IOBuffer.freeMemoryBlock(_buffer, _capacity);
            _buffer = 0;
            _capacity = 0;
        }
        // Zeroing the length makes the next decode find no fields even when the block is kept.
        _length = 0;
        readOnly = false;
    }

    @Override
    public final CurrentHourOHLC deserialize(final PktPacket packet) {
        try {
            // The body is copied into this entity's own block because the packet is disposed in
            // the finally block either way.
            final IOElasticBuffer data = packet.getBody().getBuffer();
            // Resetting the pojo makes the next access decode the new bytes and drops any changes
            // not yet synced.
            if (_pojo != null) {
                _pojo.reset();
            }
            _length = data.getLength();
            // capacity grows the block to at least _length bytes before the body's bytes are
            // copied from its offset to offset 0.
            IOBuffer.copy(data.getBackingBufferUnsafe().getNativeAddress(), data.getOffset(), capacity(_length), 0, _length);
            return this;
        } finally {
            packet.dispose();
        }
    }

    public final CurrentHourOHLC deserializeFromRawJson(final String json) {
        try {
            // readerForUpdating applies the JSON properties to this entity through the annotated
            // setters, so unnamed fields keep their values and the changed pojo is marked dirty
            // for the next sync; errors are rethrown unchecked.
            return StateFactory.mapper.readerForUpdating(this).readValue(json);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final CurrentHourOHLC deserializeFromJson(final String json) {
        return deserializeFromRawJson(json);
    }

    public final String toJsonString() {
        try {
            // Reads through the annotated getters, so an undecoded block is decoded first.
            return StateFactory.mapper.writeValueAsString(this);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Reference counted: at 0 the entity goes back to its pool, whose get() re-inits it.
    @Override
    public int dispose() {
        // A negative remaining count means the entity was already released; that is an error only
        // for a pooled entity.
        final int count = super.dispose();
        if (count < 0 && _pool != null) {
            throw new IllegalStateException("attempt to dispose an already disposed entity");
        } else if (count == 0 && _pool != null) {
            _pool.put(this);
        }
        return count;
    }

    @Override
    public final CurrentHourOHLC init() {
        // Keeps the pojo, serializer and block for reuse and only empties them.
        clear(false, false);
        return this;
    }

    @Override
    public final CurrentHourOHLC setPool(final UtlPool<CurrentHourOHLC> pool) {
        _pool = pool;
        return this;
    }

    private double getDouble(final int id) {
        // Doubles are stored as raw long bits, so a field that was never set reads as 0.0.
        return Double.longBitsToDouble(pojo()._values[id]);
    }

    private void setDouble(final int id, final double val) {
        write().set(id, Double.doubleToRawLongBits(val));
    }

    @Override @JsonProperty("timestamp") public final void setTimestamp(final long val) { write().set(TIMESTAMP, val); }
    @Override @JsonProperty("timestamp") public final long getTimestamp() { return pojo()._values[TIMESTAMP]; }
    @Override public final boolean hasTimestamp() { return pojo().has(TIMESTAMP); }
    @Override public final void clearTimestamp() { write().unset(TIMESTAMP); }

    @Override @JsonProperty("open") public final void setOpen(final double val) { setDouble(OPEN, val); }
    @Override @JsonProperty("open") public final double getOpen() { return getDouble(OPEN); }
    @Override public final boolean hasOpen() { return pojo().has(OPEN); }
    @Override public final void clearOpen() { write().unset(OPEN); }

    @Override @JsonProperty("high") public final void setHigh(final double val) { setDouble(HIGH, val); }
    @Override @JsonProperty("high") public final double getHigh() { return getDouble(HIGH); }
    @Override public final boolean hasHigh() { return pojo().has(HIGH); }
    @Override public final void clearHigh() { write().unset(HIGH); }

    @Override @JsonProperty("low") public final void setLow(final double val) { setDouble(LOW, val); }
    @Override @JsonProperty("low") public final double getLow() { return getDouble(LOW); }
    @Override public final boolean hasLow() { return pojo().has(LOW); }
    @Override public final void clearLow() { write().unset(LOW); }

    @Override @JsonProperty("close") public final void setClose(final double val) { setDouble(CLOSE, val); }
    @Override @JsonProperty("close") public final double getClose() { return getDouble(CLOSE); }
    @Override public final boolean hasClose() { return pojo().has(CLOSE); }
    @Override public final void clearClose() { write().unset(CLOSE); }

    @Override @JsonProperty("volume") public final void setVolume(final long val) { write().set(VOLUME, val); }
    @Override @JsonProperty("volume") public final long getVolume() { return pojo()._values[VOLUME]; }
    @Override public final boolean hasVolume() { return pojo().has(VOLUME); }
    @Override public final void clearVolume() { write().unset(VOLUME); }

    @Override @JsonProperty("count") public final void setCount(final long val) { write().set(COUNT, val); }
    @Override @JsonProperty("count") public final long getCount() { return pojo()._values[COUNT]; }
    @Override public final boolean hasCount() { return pojo().has(COUNT); }
    @Override public final void clearCount() { write().unset(COUNT); }

    // Stored as 1 or 0 in the long slot.
    @Override @JsonProperty("published") public final void setPublished(final boolean val) { write().set(PUBLISHED, val ? 1 : 0); }
    // Any nonzero slot reads as true; an absent field reads as false.
    @Override @JsonProperty("published") public final boolean getPublished() { return pojo()._values[PUBLISHED] != 0; }
    @Override public final boolean hasPublished() { return pojo().has(PUBLISHED); }
    @Override public final void clearPublished() { write().unset(PUBLISHED); }
}
