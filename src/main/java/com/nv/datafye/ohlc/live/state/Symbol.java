/*
 * Keeps one symbol's name as a small tagged byte encoding in a native memory block, and links its
 * bar, day-aggregate and history nodes as children of a container node. The name is decoded lazily
 * into a Pojo on first access and edited there. sync() re-encodes it when it is dirty, so any
 * reader of the raw bytes, such as deserializer(), goes through sync() first. Instances come from
 * a threaded pool: dispose() detaches the children and returns the symbol to that pool when its
 * reference count reaches zero, and init() clears it for reuse while keeping its buffer.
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
import com.neeve.rog.IRogNode;
import com.neeve.rog.impl.RogContainerNode;
import com.neeve.util.UtlPool;

/**
 * The state of one symbol, keyed by its name in Symbols. Its serialized form holds only the name
 * (field 1, UTF-8 text); the bars, the day aggregates and the histories are child nodes.
 */
@AdmFactoryInfo(factoryClass = StateFactory.class, vfid = -700, ofid = -700, typeId = StateFactory.ID_Symbol)
@JsonPropertyOrder({"name"})
public final class Symbol extends RogContainerNode implements ISymbol, UtlPool.Item<Symbol> {

    // Field id of the name. Shifted left by 3 it forms the 2-byte tag 8, whose low 3 bits of 0
    // mark a length-prefixed value.
    private static final int NAME = 1;
    // child field ids
    private static final long SECOND = 2, MINUTE = 3, HOUR = 4, DAY = 5, SECONDS = 6, MINUTES = 7, HOURS = 8;

    // Carries the id for a new symbol and reports back whether the factory actually built one.
    static final class SymbolPoolFactoryItemCreateArgument {
        UUID id;
        boolean wasCreated;

        /**
         * Resets wasCreated so that a reused argument does not report an earlier creation.
         */
        SymbolPoolFactoryItemCreateArgument init(final UUID id) {
            this.id = id;
            this.wasCreated = false;
            return this;
        }
    }

    // Threaded pool of symbols. When it builds a new item, the factory flags wasCreated and
    // constructs the symbol with the id from the argument.
    static final UtlPool<Symbol> _entityPool = UtlPool.create("quark.entity", "SymbolQuarkEntity.700.2",
        new UtlPool.Factory<Symbol>() {
            @Override
            public Symbol createItem(final Object argument) {
                final SymbolPoolFactoryItemCreateArgument arg = (SymbolPoolFactoryItemCreateArgument) argument;
                arg.wasCreated = true;
                return new Symbol(arg.id);
            }

            @Override
            public Symbol[] createItemArray(final int size) {
                return new Symbol[size];
            }
        }, UtlPool.Params.create().setThreaded(true));

    /** Writes the name into the entity's buffer; done() records the length. */
    public static final class Serializer {
        private Symbol _entity;
        private int _len;

        /**
         * Starts at offset 0, so a re-sync overwrites the previous encoding instead of appending
         * to it.
         */
        Serializer init(final Symbol entity) {
            _entity = entity;
            _len = 0;
            return this;
        }

        Serializer name(final XString value) {
            // A field is a 2-byte tag, a 4-byte length and the text bytes. It uses the address
            // that capacity() returns, because growing can replace the block.
            final int n = value.getSerializedLength();
            final long addr = _entity.capacity(_len + 6 + n);
            IOBuffer.putShort(addr, _len, (short) (NAME << 3));
            IOBuffer.putInt(addr, _len + 2, n);
            // Advances by the header plus the bytes serializeTo reports writing, e.g. 6 + 4 = 10
            // for a 4-byte name.
            _len += 6 + value.serializeTo(addr, _len + 6);
            return this;
        }

        /**
         * Publishes the encoded length as the entity's _length, the bound that every later read of
         * the buffer uses.
         */
        public int done() {
            return _entity._length = _len;
        }
    }

    /** Walks the fields of a buffer, skipping unknown ids by their code, until the end or stop(). */
    public static final class Deserializer {
        public interface Callback {
            default void handleName(XStringDeserializer value) {}
        }

        public static abstract class AbstractCallbackImpl implements Callback {}

        private final XStringDeserializer _string = new XStringDeserializer();
        private long _addr;
        private int _offset;
        private int _len;
        private boolean _stopped;

        /**
         * Sets the window to read; run() can be called again on the same window.
         */
        public Deserializer init(final long addr, final int offset, final int len) {
            _addr = addr;
            _offset = offset;
            _len = len;
            return this;
        }

        public void run(final Callback callback) {
            final long addr = _addr;
            // Cleared on each run, so a stop() from an earlier pass does not end this one.
            _stopped = false;
            for (int offset = _offset, limit = _offset + _len; !_stopped && offset < limit; ) {
                // The tag is read unsigned: its upper bits are the field id and its low 3 bits the
                // size code.
                final int field = IOBuffer.getShort(addr, offset) & 0xFFFF;
                offset += 2;
                if (field >>> 3 == NAME) {
                    // The name's text begins after the 4-byte length that follows the tag. One
                    // deserializer object is reused for every name handed to the callback.
                    callback.handleName(_string.init(addr, offset + 4, IOBuffer.getInt(addr, offset)));
                }
                final int code = field & 0x7;
                // Codes 5 to 7 have no defined size, so the walk cannot continue past them.
                if (code > 4) {
                    throw new IllegalStateException("corrupt field - #" + (field >>> 3));
                }
                // Code 0 skips a length prefix plus its bytes, and codes 1 to 4 skip 1, 2, 4 or 8
                // bytes. For tag 8 with length 4, the offset moves 4 + 4 past the tag.
                offset += code == 0 ? 4 + IOBuffer.getInt(addr, offset) : 1 << (code - 1);
            }
        }

        /**
         * Takes effect once the current callback returns, ending the loop before the next field.
         */
        public void stop() {
            _stopped = true;
        }
    }

    /** The name; the next pojo() after a reset reloads it from the entity's buffer. */
    static final class Pojo implements Deserializer.Callback {
        private final Deserializer _reader = new Deserializer();
        private final XString _name = XString.create();
        /**
         * _hasName tells an empty name from an absent one. _initialized means loaded since the
         * last reset, and _dirty means changed since the last sync.
         */
        private boolean _hasName;
        private boolean _initialized;
        private boolean _dirty;

        void reset() {
            _name.clear();
            _hasName = _initialized = _dirty = false;
        }

        /**
         * Replaces any unsynced edit with the buffer's contents. With a length of 0 the walk reads
         * nothing and the name stays absent.
         */
        void load(final long addr, final int len) {
            reset();
            _reader.init(addr, 0, len).run(this);
            _initialized = true;
        }

        @Override
        public void handleName(final XStringDeserializer value) {
            // Copies the text out, so the name survives later changes to the buffer.
            value.getTo(_name);
            _hasName = true;
        }
    }

    private UtlPool<Symbol> _pool;
    // Native address of the encoding, 0 until first allocated; _length bytes of it are in use out
    // of _capacity.
    private long _buffer;
    private int _length;
    private int _capacity;
    private Serializer _serializer;
    private Deserializer _deserializer;
    private Pojo _pojo;
    // Map key copied from an incoming key; while it is null, the name serves as the key.
    private XString _key;
    private CurrentSecondOHLC _currentSecondOHLC;
    private CurrentMinuteOHLC _currentMinuteOHLC;
    private CurrentHourOHLC _currentHourOHLC;
    private CurrentDayAggregates _currentDayAggregates;
    private HistoricalSecondOHLCs _historicalSecondOHLCs;
    private HistoricalMinuteOHLCs _historicalMinuteOHLCs;
    private HistoricalHourOHLCs _historicalHourOHLCs;

    Symbol(final UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_Symbol, id, true);
    }

    public static Symbol create() {
        return StateFactory.createSymbol();
    }

    // Grows to the largest of the request, 16, and twice the old capacity. From 16, a request of
    // 20 gives 32; the first call, even for 0, allocates 16.
    private long capacity(final int size) {
        if (_buffer == 0 || size > _capacity) {
            final int capacity = Math.max(Math.max(size, 16), _capacity * 2);
            _buffer = IOBuffer.ensureMemoryBlockCapacity(_buffer, _capacity, capacity, false);
            _capacity = capacity;
        }
        return _buffer;
    }

    private Pojo pojo() {
        if (_pojo == null) {
            // Runs once for each new Pojo, including the first one after clear() has discarded the
            // old one.
            recordAsDirty();
            _pojo = new Pojo();
        }
        if (!_pojo._initialized) {
            // Decodes lazily, so after deserialize() or a reset the name is read from the current
            // buffer on its next access.
            _pojo.load(_buffer, _length);
        }
        return _pojo;
    }

    private void writable() {
        if (readOnly) {
            throw new IllegalStateException("node is read only");
        }
    }

    // Every name edit passes through here. It rejects read-only nodes, loads the current name
    // first and flags the Pojo for the next sync().
    private Pojo write() {
        writable();
        final Pojo pojo = pojo();
        pojo._dirty = true;
        return pojo;
    }

    /** Writes a changed name to the buffer; an entity never written gets an empty buffer. */
    public final void sync() {
        // Encodes only a Pojo that is both loaded and changed; otherwise the buffer already
        // matches the name.
        if (_pojo != null && _pojo._initialized && _pojo._dirty) {
            if (_serializer == null) {
                _serializer = new Serializer();
            }
            _serializer.init(this);
            if (_pojo._hasName) {
                _serializer.name(_pojo._name);
            }
            _serializer.done();
            _pojo._dirty = false;
        } else if (_buffer == 0) {
            capacity(0);
        }
    }

    /** A reader of the entity's bytes, synced first so that they hold the name last set. */
    public final Deserializer deserializer() {
        // Returns the same reader object each time, re-pointed at the current buffer, so an
        // earlier caller's window is replaced.
        sync();
        if (_deserializer == null) {
            _deserializer = new Deserializer();
        }
        return _deserializer.init(_buffer, 0, _length);
    }

    // Reuses one XString across calls and copies the key text into it.
    public final void cacheXStringMapKeyFrom(final XStringDeserializer key) {
        if (_key == null) {
            _key = XString.create();
        }
        key.getTo(_key);
    }

    @Override
    public final XString getXStringMapKey() {
        return _key != null ? _key : getNameUnsafe();
    }

    /** Empties the name; the buffer is freed when either flag is set, else only its length is reset. */
    public final void clear(final boolean disposeDeserializers, final boolean freeBackingStorage) {
        // The reset also drops an unsynced name, which sync() then never writes back.
        if (_pojo != null) {
            _pojo.reset();
        }
        if (disposeDeserializers) {
            _pojo = null;
            _serializer = null;
            _deserializer = null;
        }
        if ((freeBackingStorage || disposeDeserializers) && _buffer != 0) {
            IOBuffer.freeMemoryBlock(_buffer, _capacity);
            _buffer = 0;
            _capacity = 0;
        }
        // Dropping the key and the read-only flag readies the node for reuse through init().
        _length = 0;
        _key = null;
        readOnly = false;
    }

    @Override
    public final Symbol deserialize(final PktPacket packet) {
        try {
            final IOElasticBuffer data = packet.getBody().getBuffer();
            // Resetting discards any unsynced name and makes the next access decode the copied
            // bytes.
            if (_pojo != null) {
                _pojo.reset();
            }
            _length = data.getLength();
            // Copies the body into this entity's own block, grown to fit first, so the packet can
            // be disposed afterwards.
            IOBuffer.copy(data.getBackingBufferUnsafe().getNativeAddress(), data.getOffset(), capacity(_length), 0, _length);
            return this;
        } finally {
            // The packet is disposed even when the copy fails.
            packet.dispose();
        }
    }

    public final Symbol deserializeFromRawJson(final String json) {
        try {
            // Jackson updates this instance in place through the annotated name setter, and any
            // parse or mapping error is rethrown unchecked.
            return StateFactory.mapper.readerForUpdating(this).readValue(json);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Symbol deserializeFromJson(final String json) {
        return deserializeFromRawJson(json);
    }

    // Always returns null, so callers clear their field in the same assignment.
    private <T extends IRogNode> T detach(final long fid, final T node, final boolean dispose) {
        if (node != null) {
            removeChild(fid, node);
            if (dispose) {
                node.dispose();
            }
        }
        return null;
    }

    // Checks writability before touching children. The replaced node is detached but not disposed,
    // which leaves it to the caller.
    private <T extends IRogNode> T attach(final long fid, final T old, final T node) {
        writable();
        detach(fid, old, false);
        if (node != null) {
            addChild(fid, node);
        }
        return node;
    }

    /**
     * Reference counted like Repository: at 0 the children are detached, so the symbol goes back
     * to its pool empty (the pool's get() re-inits it). The bars and aggregates, which only the
     * symbol holds, are disposed back to their pools; the histories are left to the caller.
     */
    @Override
    public int dispose() {
        // A negative count from the base class means the node was already released. At a positive
        // count the node stays live and nothing is detached.
        final int count = super.dispose();
        if (count < 0 && _pool != null) {
            throw new IllegalStateException("attempt to dispose an already disposed entity");
        } else if (count == 0) {
            _currentSecondOHLC = detach(SECOND, _currentSecondOHLC, true);
            _currentMinuteOHLC = detach(MINUTE, _currentMinuteOHLC, true);
            _currentHourOHLC = detach(HOUR, _currentHourOHLC, true);
            _currentDayAggregates = detach(DAY, _currentDayAggregates, true);
            _historicalSecondOHLCs = detach(SECONDS, _historicalSecondOHLCs, false);
            _historicalMinuteOHLCs = detach(MINUTES, _historicalMinuteOHLCs, false);
            _historicalHourOHLCs = detach(HOURS, _historicalHourOHLCs, false);
            if (_pool != null) {
                _pool.put(this);
            }
        }
        return count;
    }

    @Override
    public final Symbol init() {
        // Keeps the buffer and the reader objects, so a pooled symbol reuses its memory.
        clear(false, false);
        return this;
    }

    @Override
    public final Symbol setPool(final UtlPool<Symbol> pool) {
        _pool = pool;
        return this;
    }

    // A null name clears the name rather than storing an empty one. getName returns null when the
    // name is absent, and each accessor decodes the buffer on first use through pojo().
    @Override @JsonProperty("name") public final void setName(final String val) { setNameFrom(val == null ? null : XString.create(val)); }
    @Override @JsonProperty("name") public final String getName() { return hasName() ? _pojo._name.toString() : null; }
    @Override public final void lendName(final XString val) { setNameFrom(val); }
    // Reads length-prefixed text from native memory: a 4-byte length at addr, followed by that
    // many bytes.
    @Override public final void setNameFrom(final long addr) { write()._name.setFrom(addr, 4, IOBuffer.getInt(addr, 0)); _pojo._hasName = true; }
    @Override public final <T extends XString> T getNameTo(final IXStringFactory<T> fac) { if (!hasName()) return null; final T t = fac.createXString(); t.setValue(_pojo._name); return t; }
    @Override public final void setNameFrom(final XString val) { if (val == null) clearName(); else { write()._name.setValue(val); _pojo._hasName = true; } }
    @Override public final void getNameTo(final XString val) { if (hasName()) val.setValue(_pojo._name); }
    // Returns the Pojo's own XString, so it changes with later edits and with a clear.
    @Override public final XString getNameUnsafe() { return hasName() ? _pojo._name : null; }
    @Override public final void clearName() { write()._name.clear(); _pojo._hasName = false; }
    @Override public final boolean hasName() { return pojo()._hasName; }

    // These setters go through attach(), so they throw on a read-only node, and passing null acts
    // like the matching clear.
    @Override public final void setCurrentSecondOHLC(final CurrentSecondOHLC val) { _currentSecondOHLC = attach(SECOND, _currentSecondOHLC, val); }
    @Override public final CurrentSecondOHLC getCurrentSecondOHLC() { return _currentSecondOHLC; }
    @Override public final boolean hasCurrentSecondOHLC() { return _currentSecondOHLC != null; }
    @Override public final void clearCurrentSecondOHLC() { _currentSecondOHLC = attach(SECOND, _currentSecondOHLC, null); }

    @Override public final void setCurrentMinuteOHLC(final CurrentMinuteOHLC val) { _currentMinuteOHLC = attach(MINUTE, _currentMinuteOHLC, val); }
    @Override public final CurrentMinuteOHLC getCurrentMinuteOHLC() { return _currentMinuteOHLC; }
    @Override public final boolean hasCurrentMinuteOHLC() { return _currentMinuteOHLC != null; }
    @Override public final void clearCurrentMinuteOHLC() { _currentMinuteOHLC = attach(MINUTE, _currentMinuteOHLC, null); }

    @Override public final void setCurrentHourOHLC(final CurrentHourOHLC val) { _currentHourOHLC = attach(HOUR, _currentHourOHLC, val); }
    @Override public final CurrentHourOHLC getCurrentHourOHLC() { return _currentHourOHLC; }
    @Override public final boolean hasCurrentHourOHLC() { return _currentHourOHLC != null; }
    @Override public final void clearCurrentHourOHLC() { _currentHourOHLC = attach(HOUR, _currentHourOHLC, null); }

    @Override public final void setCurrentDayAggregates(final CurrentDayAggregates val) { _currentDayAggregates = attach(DAY, _currentDayAggregates, val); }
    @Override public final CurrentDayAggregates getCurrentDayAggregates() { return _currentDayAggregates; }
    @Override public final boolean hasCurrentDayAggregates() { return _currentDayAggregates != null; }
    @Override public final void clearCurrentDayAggregates() { _currentDayAggregates = attach(DAY, _currentDayAggregates, null); }

    // the histories are created and attached on first access, as Repository.getSymbols() does
    @Override
    public final HistoricalSecondOHLCs getHistoricalSecondOHLCs() {
        // Creates the history on the first call and adds it as a child, with no writable() check.
        if (_historicalSecondOHLCs == null) {
            addChild(SECONDS, _historicalSecondOHLCs = HistoricalSecondOHLCs.create());
        }
        return _historicalSecondOHLCs;
    }

    @Override
    public final HistoricalMinuteOHLCs getHistoricalMinuteOHLCs() {
        if (_historicalMinuteOHLCs == null) {
            addChild(MINUTES, _historicalMinuteOHLCs = HistoricalMinuteOHLCs.create());
        }
        return _historicalMinuteOHLCs;
    }

    @Override
    public final HistoricalHourOHLCs getHistoricalHourOHLCs() {
        if (_historicalHourOHLCs == null) {
            addChild(HOURS, _historicalHourOHLCs = HistoricalHourOHLCs.create());
        }
        return _historicalHourOHLCs;
    }
}
