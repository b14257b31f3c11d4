/*
 * Holds one state entity with three optional int fields (msToEndOfCurrentSecond,
 * msToEndOfCurrentMinute, msToEndOfCurrentHour) and one Symbols child collection. The int fields
 * live in a native byte buffer in a tagged field format, in a plain holder object (Pojo), or in
 * both, as the class's data storage policy directs. Setters write into the holder, which tracks
 * which fields are set, their encoded size and a dirty flag; sync() re-encodes a dirty holder into
 * the buffer through a Serializer, and a Deserializer walks the buffer, calling back once per
 * decoded field. Reflectors registered by field name answer reflective reads from the holder when
 * it is loaded, or otherwise by scanning the buffer. Entities, holders, serializers and
 * deserializers are recycled through four shared pools, with allocations, disposals and leaks
 * reported to memory statistics.
 */
package com.nv.datafye.ohlc.live.state;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.AdmRuntime;
import com.neeve.adm.runtime.AdmRuntime.BufferSizer;
import com.neeve.adm.runtime.AdmRuntime.DataStoragePolicy;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.io.IIONativeBackedEntity;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.XString;
import com.neeve.memory.MemoryStats;
import com.neeve.memory.MemoryStats.EntityType;
import com.neeve.ods.IStoreObject;
import com.neeve.ods.IStoreObject.EncodingType;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.quark.IQuarkChildSerializationCompletionCallback;
import com.neeve.query.impl.index.IdxMappable;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogNode;
import com.neeve.rog.impl.RogContainerNode;
import com.neeve.rog.impl.RogGraphVisitor;
import com.neeve.rog.impl.RogTransactionalField;
import com.neeve.sma.MessageReflector;
import com.neeve.util.UtlPool;
import com.neeve.util.UtlReflection;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@AdmGenerated(encoding = "quark", compatLevel = "5.0.0", admVersion = "nvx-rumi-adm v4.0 (build 525)", date = "3/15/24, 10:15 AM", buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)")

@AdmFactoryInfo(factoryClass = StateFactory.class, vfid = -700, ofid = StateFactory.OFID, typeId = StateFactory.ID_Repository)

@JsonPropertyOrder({ /* ordered field names */
  "msToEndOfCurrentSecond",
  "msToEndOfCurrentMinute",
  "msToEndOfCurrentHour",
  "symbols",
})
public final class Repository extends RogContainerNode
  implements IRepository, IIONativeBackedEntity, IRogJsonizable, MessageReflector, IdxMappable,
            UtlPool.Item<Repository>, AdmRuntime.BufferSizer {

  // Mutable argument handed to the entity pool's get. The factory sets wasCreated when it has to
  // build a new entity, so after the call it tells a newly built instance apart from one taken
  // from the pool; init returns this so a single argument object can be reset and reused for each
  // call.
  static final class RepositoryPoolFactoryItemCreateArgument {
    com.eaio.uuid.UUID id;
    boolean wasCreated;
    RepositoryPoolFactoryItemCreateArgument init(final com.eaio.uuid.UUID id) {
      this.id = id;
      this.wasCreated = false;
      return this;
    }
  }

  private static final class RepositoryPoolFactory implements UtlPool.Factory<Repository> {
    @Override
    public final Repository createItem(final Object argument) {
      // The cast fixes the contract: the pool must be called with a
      // RepositoryPoolFactoryItemCreateArgument, and its id becomes the id of the new entity.
      final RepositoryPoolFactoryItemCreateArgument arg = (RepositoryPoolFactoryItemCreateArgument) argument;
      arg.wasCreated = true;
      return new Repository(arg.id);
    }
    @Override
    public final Repository[] createItemArray(final int size) {
      return new Repository[size];
    }
  }

  private static final class RepositoryPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<Repository> {
    @Override
    public final void process(final Repository evicted) {
      // An evicted entity is cleared without disposing its holder (disposeDeserializers false) but
      // with its native buffer freed, then counted as leaked in memory statistics.
      evicted.clear(false, true);
      Repository._memstats.onEntityLeaked(Repository.class, EntityType.Entity);
    }
  }

  // Builds holders for _entityPojoPool; the argument is ignored, and Pojo.create passes null.
  private static final class RepositoryPojoPoolFactory implements UtlPool.Factory<Pojo> {
    @Override
    public final Pojo createItem(final Object argument) {
      return new Pojo();
    }
    @Override
    public final Pojo[] createItemArray(final int size) {
      return new Pojo[size];
    }
  }

  private static final class RepositoryPojoPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<Pojo> {
    @Override
    public final void process(final Pojo evicted) {
      // Clears the evicted holder's values before counting it as a leaked holder in memory
      // statistics.
      evicted.clear(true);
      Repository._memstats.onEntityPojoLeaked(Repository.class, EntityType.Entity);
    }
  }

  // Builds serializers for _entitySerializerPool; the argument is ignored, and Serializer.create
  // passes null.
  private static final class RepositorySerializerPoolFactory implements UtlPool.Factory<Serializer> {
    @Override
    public final Serializer createItem(final Object argument) {
      return new Serializer();
    }
    @Override
    public final Serializer[] createItemArray(final int size) {
      return new Serializer[size];
    }
  }

  // An evicted serializer holds no native memory of its own, so it is only counted as leaked.
  private static final class RepositorySerializerPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<Serializer> {
    @Override
    public final void process(final Serializer evicted) {
      Repository._memstats.onEntitySerializerLeaked(Repository.class, EntityType.Entity);
    }
  }

  // Builds deserializers for _entityDeserializerPool; the argument is ignored, and
  // Deserializer.create passes null.
  private static final class RepositoryDeserializerPoolFactory implements UtlPool.Factory<Deserializer> {
    @Override
    public final Deserializer createItem(final Object argument) {
      return new Deserializer();
    }
    @Override
    public final Deserializer[] createItemArray(final int size) {
      return new Deserializer[size];
    }
  }

  // An evicted deserializer is only counted as leaked; it reads memory owned by others and frees
  // nothing.
  private static final class RepositoryDeserializerPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<Deserializer> {
    @Override
    public final void process(final Deserializer evicted) {
      Repository._memstats.onEntityDeserializerLeaked(Repository.class, EntityType.Entity);
    }
  }

  // Appends encoded fields to a native memory block at _addr, with _len as the write position.
  // Each field is a 2-byte header followed by its value. When a sizer is set, every write first
  // asks it for room, and the sizer may move the block, so _addr is reassigned on each request.
  public static final class Serializer
    implements IQuarkChildSerializationCompletionCallback, UtlPool.Item<Serializer>, AdmRuntime.BufferSizer {

    /**
     * Bits of _flags. CREATED marks an instance built by the constructor and not yet disposed,
     * POOLED marks one returned to its pool, and PRIVATE suppresses the allocation and disposal
     * reports to memory statistics.
     */
    private static final byte FLG_CREATED = 0x01;
    private static final byte FLG_POOLED  = 0x02;
    private static final byte FLG_PRIVATE = 0x04;

    private static final MemoryStats _memstats = MemoryStats.getInstance();

    /**
     * Set only by init(Repository); done() then writes the final length back into this entity.
     */
    private Repository _entity;
    /**
     * Offset of an open 4-byte child length slot, or -1 when none is open; the field writers
     * refuse to run while it is non-negative.
     */
    private int _mark;
    private int _len;
    private long _addr;
    /**
     * Optional growth hook; when null, the caller must supply a block large enough for everything
     * written.
     */
    private BufferSizer _sizer;
    private UtlPool<Serializer> _pool;
    private byte _flags;

    Serializer() {
      setCreated();
    }

    /**
     * Takes a serializer from the shared pool. For a non-private one the allocation is reported,
     * with the last argument true when the instance was reused, because only the constructor sets
     * CREATED and dispose() clears it. POOLED is cleared before the serializer is returned.
     */
    public static final Serializer create(final boolean isPrivate) {
      final Serializer serializer = Repository._entitySerializerPool.get(null);
      if (isPrivate) {
        serializer.setPrivate();
      } else {
        serializer.clearPrivate();
        _memstats.onEntitySerializerAllocated(Repository.class, EntityType.Entity, !serializer.isCreated());
      }
      return serializer.clearPooled();
    }

    public static final Serializer create() {
      return create(false);
    }

    private final Serializer setCreated() {
      _flags |= FLG_CREATED;
      return this;
    }

    private final boolean isCreated() {
      return (_flags & FLG_CREATED) != 0;
    }

    private final Serializer clearCreated() {
      _flags &= ~FLG_CREATED;
      return this;
    }

    private final Serializer setPooled() {
      _flags |= FLG_POOLED;
      return this;
    }

    private final boolean isPooled() {
      return (_flags & FLG_POOLED) != 0;
    }

    private final Serializer clearPooled() {
      _flags &= ~FLG_POOLED;
      return this;
    }

    private final Serializer setPrivate() {
      _flags |= FLG_PRIVATE;
      return this;
    }

    private final boolean isPrivate() {
      return (_flags & FLG_PRIVATE) != 0;
    }

    private final Serializer clearPrivate() {
      _flags &= ~FLG_PRIVATE;
      return this;
    }

    /**
     * Only a sizer can grow the block; without one this is a no-op and writes rely on the block
     * already being large enough.
     */
    private final void ensureCapacity(final int capacity) {
      if (_sizer != null) {
        _addr = _sizer.ensureCapacity(_addr, capacity);
      }
    }

    /**
     * Points the serializer at a new block. _len starts at offset, so the reported length and the
     * getTo copies, which both start at position 0, include any bytes before offset. The entity
     * link and any open child mark are cleared.
     */
    public final Serializer init(final long addr, final int offset) {
      _entity = null;
      _addr = addr;
      _len = offset;
      _mark = -1;
      return this;
    }

    public final Serializer init(final IOBuffer buffer, final int offset) {
      return init(buffer.getNativeAddress(), offset);
    }

    public final Serializer init(final IOBuffer buffer) {
      return init(buffer.getNativeAddress(), 0);
    }

    /**
     * Writes into the entity's own buffer from position 0. The entity link is set after the
     * delegated init because that call resets it to null.
     */
    final Serializer init(final Repository entity) {
      init(entity.getSerializedBuffer(), 0);
      _entity = entity;
      return this;
    }

    public final Serializer setSizer(final BufferSizer sizer) {
      _sizer = sizer;
      return this;
    }

    public final boolean hasSizer() {
      return _sizer != null;
    }

    /**
     * A zero address means no block has been given; every read and write method below checks this
     * first.
     */
    public final boolean isInitialized() {
      return _addr != 0;
    }

    public final int getSerializedLength() {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      return _len;
    }

    /**
     * Copies bytes 0 to _len of the block into buffer at offset, first checking the target has
     * that much room after offset.
     */
    public final void getTo(final IOBuffer buffer, final int offset) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (buffer.getLength() - offset < _len) {
        throw new IllegalArgumentException("not enough space in supplied buffer");
      }
      buffer.putFrom(offset, _addr, 0, _len);
    }

    /**
     * Same copy into raw memory at addr plus offset, with no room check; returns the byte count.
     */
    public final int getTo(final long addr, final int offset) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      IOBuffer.copy(_addr, 0, addr, offset, _len);
      return _len;
    }

    /**
     * Appends len bytes from buffer at offset after the bytes written so far, growing the block
     * first when a sizer is set, then advances _len by len.
     */
    public final void putFrom(final IOBuffer buffer, final int offset, final int len) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (hasSizer()) {
        ensureCapacity(_len + len);
      }
      buffer.getTo(offset, _addr, _len, len);
      _len += len;
    }

    public final void putFrom(final long addr, final int offset, final int len) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (hasSizer()) {
        ensureCapacity(_len + len);
      }
      IOBuffer.copy(addr, offset, _addr, _len, len);
      _len += len;
    }

    /**
     * Writes msToEndOfCurrentSecond as 6 bytes: header 11, then the 4-byte int. The deserializer
     * reads a header's bits above the low three as the field id and the low three bits as a width
     * code, so 11 decodes as id 1 (11 >>> 3) with code 3 (11 & 7), meaning a 4-byte value. Fails
     * when not initialized or while a child length slot is open.
     */
    public final Serializer msToEndOfCurrentSecond(final int value) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (_mark >= 0) {
        throw new IllegalStateException("child object serialization in progress");
      }
      // The room check covers header plus value, 2 + 4 = 6 bytes, past the current _len.
      if (hasSizer()) {
        ensureCapacity(_len+6);
      }

      // Write the field offset info
      IOBuffer.putShort(_addr, _len, (short) 11);
      _len += 2;

      // Write the actual value
      IOBuffer.putInt(_addr, _len, value);
      _len += 4;

      return this;
    }

    /**
     * Same 6-byte layout; header 19 decodes as id 2 (19 >>> 3) with width code 3 (19 & 7), a
     * 4-byte value.
     */
    public final Serializer msToEndOfCurrentMinute(final int value) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (_mark >= 0) {
        throw new IllegalStateException("child object serialization in progress");
      }
      if (hasSizer()) {
        ensureCapacity(_len+6);
      }

      // Write the field offset info
      IOBuffer.putShort(_addr, _len, (short) 19);
      _len += 2;

      // Write the actual value
      IOBuffer.putInt(_addr, _len, value);
      _len += 4;

      return this;
    }

    /**
     * Same 6-byte layout; header 27 decodes as id 3 (27 >>> 3) with width code 3 (27 & 7), a
     * 4-byte value.
     */
    public final Serializer msToEndOfCurrentHour(final int value) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (_mark >= 0) {
        throw new IllegalStateException("child object serialization in progress");
      }
      if (hasSizer()) {
        ensureCapacity(_len+6);
      }

      // Write the field offset info
      IOBuffer.putShort(_addr, _len, (short) 27);
      _len += 2;

      // Write the actual value
      IOBuffer.putInt(_addr, _len, value);
      _len += 4;

      return this;
    }

    /**
     * Ends a pass: publishes _len to the linked entity, if any, closes any child mark and returns
     * the byte count; for example, two fields written from position 0 give 12.
     */
    public final int done() {
            if (_entity != null) {
              _entity.setSerializedBufferLength(_len);
            }
      _mark = -1;
      return _len;
    }

    /**
     * Pool item hook; returns the serializer unchanged, since the init overloads above set up the
     * write target.
     */
    @Override
    public final Serializer init() {
      return this;
    }

    @Override
    public final Serializer setPool(final UtlPool<Serializer> pool) {
      _pool = pool;
      return this;
    }

    public final UtlPool<Serializer> getPool() {
      return _pool;
    }

    /**
     * Returns the serializer to its pool. Clearing CREATED first makes the next create() report it
     * as reused; without a pool only the flag changes.
     */
    final void dispose() {
      clearCreated();
      if (_pool != null) {
        setPooled();
        _pool.put(this);
        if (!isPrivate()) {
          _memstats.onEntitySerializerDisposed(Repository.class, EntityType.Entity, true);
        }
      }
    }

    /**
     * Closes the child length slot opened at _mark: the 4-byte value written there is the number
     * of bytes between the current _len and currentLength, after which writing resumes at
     * currentLength. For example, _len 10 and currentLength 40 store 30 and move _len to 40.
     */
    @Override
    public final void childSerializeComplete(final int currentLength) {
      if (_mark < 0) {
        throw new IllegalStateException("child object serialization in not in progress");
      } else {
        IOBuffer.putInt(_addr, _mark, currentLength - _len);
        _len = currentLength;
        _mark = -1;
      }
    }

    /**
     * Lets a serializer serve as a sizer by delegating to its own sizer and keeping the block
     * address it returns, which may differ from addr.
     */
    @Override
    public final long ensureCapacity(final long addr, final int capacity) {
      _addr = _sizer.ensureCapacity(addr, capacity);
      return _addr;
    }
  }

  // Reads the window _offset to _offset + _len of a native block and hands each known field to a
  // Callback; _stopped lets a callback end the walk early.
  public static final class Deserializer implements UtlPool.Item<Deserializer> {

    private static final byte FLG_CREATED = 0x01;
    private static final byte FLG_POOLED  = 0x02;
    private static final byte FLG_PRIVATE = 0x04;

    /**
     * One handler per field id: 1 for the second, 2 for the minute, 3 for the hour value.
     */
    public static interface Callback {
      public void handleMsToEndOfCurrentSecond(int value);
      public void handleMsToEndOfCurrentMinute(int value);
      public void handleMsToEndOfCurrentHour(int value);
    }

    /**
     * No-op defaults, so a callback can override only the field it cares about.
     */
    public static abstract class AbstractCallbackImpl implements Callback {
      public void handleMsToEndOfCurrentSecond(int value) {}
      public void handleMsToEndOfCurrentMinute(int value) {}
      public void handleMsToEndOfCurrentHour(int value) {}
    }

    private static final MemoryStats _memstats = MemoryStats.getInstance();

    private long _addr;
    private int _offset;
    private int _len;
    /**
     * Set by stop() and reset to false at the start of each run().
     */
    private boolean _stopped;
    private UtlPool<Deserializer> _pool;
    private byte _flags;

    Deserializer() {
      setCreated();
    }

    /**
     * Takes a deserializer from the shared pool; reporting and flag handling match
     * Serializer.create.
     */
    public static final Deserializer create(final boolean isPrivate) {
      final Deserializer deserializer = Repository._entityDeserializerPool.get(null);
      if (isPrivate) {
        deserializer.setPrivate();
      } else {
        deserializer.clearPrivate();
        _memstats.onEntityDeserializerAllocated(Repository.class, EntityType.Entity, !deserializer.isCreated());
      }
      return deserializer.clearPooled() ;
    }

    public static final Deserializer create() {
      return create(false);
    }

    private final Deserializer setCreated() {
      _flags |= FLG_CREATED;
      return this;
    }

    private final boolean isCreated() {
      return (_flags & FLG_CREATED) != 0;
    }

    private final Deserializer clearCreated() {
      _flags &= ~FLG_CREATED;
      return this;
    }

    private final Deserializer setPooled() {
      _flags |= FLG_POOLED;
      return this;
    }

    private final boolean isPooled() {
      return (_flags & FLG_POOLED) != 0;
    }

    private final Deserializer clearPooled() {
      _flags &= ~FLG_POOLED;
      return this;
    }

    private final Deserializer setPrivate() {
      _flags |= FLG_PRIVATE;
      return this;
    }

    private final boolean isPrivate() {
      return (_flags & FLG_PRIVATE) != 0;
    }

    private final Deserializer clearPrivate() {
      _flags &= ~FLG_PRIVATE;
      return this;
    }

    /**
     * The window begins at offset and spans len bytes; a zero addr leaves the deserializer
     * uninitialized.
     */
    public final Deserializer init(final long addr, final int offset, final int len) {
      _addr = addr;
      _offset = offset;
      _len = len;
      return this;
    }

    /**
     * Same window setup over the native memory of buffer.
     */
    public final Deserializer init(final IOBuffer buffer, final int offset, final int len) {
      _addr = buffer.getNativeAddress();
      _offset = offset;
      _len = len;
      return this;
    }

    public final boolean isInitialized() {
      return _addr != 0;
    }

    public final int getSerializedLength() {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      return _len;
    }

    /**
     * Copies the window, starting at _offset, into buffer at offset after checking the target has
     * room.
     */
    public final void getTo(final IOBuffer buffer, final int offset) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      if (buffer.getLength() - offset < _len) {
        throw new IllegalArgumentException("not enough space in supplied buffer");
      }
      buffer.putFrom(offset, _addr, _offset, _len);
    }

    /**
     * Same copy into raw memory at addr plus offset, with no room check; returns _len.
     */
    public final int getTo(final long addr, final int offset) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }
      IOBuffer.copy(_addr, _offset, addr, offset, _len);
      return _len;
    }

    /**
     * Walks fields from _offset up to _offset + _len. Ids 1 to 3 are decoded as 4-byte ints and
     * passed to the callback. Any other id is skipped by its width code: 0 means a 4-byte length
     * prefix followed by that many bytes, and codes 1, 2, 3 and 4 mean 1, 2, 4 and 8 bytes. Any
     * other width code throws.
     */
    public final void run(final Callback callback) {
      if (!isInitialized()) {
        throw new IllegalStateException("not initialized");
      }

      final long addr = _addr;
      int offset;
      // Exclusive end of the window; a field header starting at or after it is not read.
      final int limit = _offset + _len;
      // Cleared first so a deserializer stopped in an earlier run can be run again.
      _stopped = false;

      int valueLength;
      // Each pass reads a 2-byte field header and then skips its payload: "valueLength" holds the
      // payload size, and the extra 2 added at the bottom of the body covers the header. For
      // example, a header of 11 followed by a 4-byte int moves the offset by 6. The loop ends at
      // offset + length or once stop() has been called from a callback.
      for (offset = _offset; !_stopped && offset < limit; offset += valueLength) {
        final int field = IOBuffer.getShort(addr, offset);
        // The header is read as a signed short, so masking with 0xFFFF before the unsigned shift
        // keeps the id non-negative; header 19 yields id 2.
        final int id = (field & 0xFFFF) >>> 3;
        switch(id) {
          case 1:
            valueLength = 4;
            callback.handleMsToEndOfCurrentSecond(IOBuffer.getInt(addr, offset + 2));
            break;
          case 2:
            valueLength = 4;
            callback.handleMsToEndOfCurrentMinute(IOBuffer.getInt(addr, offset + 2));
            break;
          case 3:
            valueLength = 4;
            callback.handleMsToEndOfCurrentHour(IOBuffer.getInt(addr, offset + 2));
            break;
          default:
            // For an unknown id with width code 0 whose 4-byte prefix holds 10, valueLength is 14,
            // and with the 2 header bytes the next header starts 16 bytes on.
            switch(field & 0x7) {
              case 0: valueLength = 4 + IOBuffer.getInt(addr, offset + 2); break;
              case 1: valueLength = 1; break;
              case 2: valueLength = 2; break;
              case 3: valueLength = 4; break;
              case 4: valueLength = 8; break;
              // $COVERAGE-OFF$
              default: throw new IllegalStateException("corrupt field - #" + id);
              // $COVERAGE-ON$
            }
        }
        // This adds the header size. Together with "offset += valueLength" in the loop update, each
        // field advances by header plus payload.
        offset += 2;
      }
    }

    /**
     * Called from a callback, it ends run() after the current field, because the loop checks
     * _stopped only before reading the next header.
     */
    public final void stop() {
      _stopped = true;
    }

    @Override
    public final Deserializer init() {
      return this;
    }

    @Override
    public final Deserializer setPool(final UtlPool<Deserializer> pool) {
      _pool = pool;
      return this;
    }

    public final UtlPool<Deserializer> getPool() {
      return _pool;
    }

    /**
     * Returns the deserializer to its pool; reporting and flag handling match Serializer.dispose.
     */
    final void dispose() {
      clearCreated();
      if (_pool != null) {
        setPooled();
        _pool.put(this);
        if (!isPrivate()) {
          _memstats.onEntityDeserializerDisposed(Repository.class, EntityType.Entity, true);
        }
      }
    }
  }

  // Plain holder for the three int fields. A bit in _fieldBitmask marks each set field,
  // _serializedLength tracks the bytes those fields will take when encoded (6 each), and _dirty
  // says the values may differ from the last encoding. _readonly makes the per-field setters and
  // clearers throw.
  public static final class Pojo implements UtlPool.Item<Pojo> {

    private static final byte FLG_CREATED    = 0x01;
    private static final byte FLG_POOLED     = 0x02;
    private static final byte FLG_PRIVATE    = 0x04;
    private static final byte FLG_ONLY_POJOS = 0x08;

    private static final MemoryStats _memstats = MemoryStats.getInstance();

    /**
     * Bit 1 marks the second, bit 2 the minute and bit 4 the hour field; one long covers all
     * three.
     */
    private final long[] _fieldBitmask;
    /**
     * One callback per holder, reused by every deserialize(), which routes decoded values through
     * the normal setters.
     */
    private final DeserializationCallback _deserializationCallback;
    private UtlPool<Pojo> _pool;
    /**
     * Kept equal to 6 times the number of set fields, so sync() can size the buffer exactly before
     * encoding.
     */
    private int _serializedLength;
    private boolean _initialized;
    private boolean _readonly;
    private boolean _dirty;
    private byte _flags;

    private int _usrMsToEndOfCurrentSecond;
    private int _usrMsToEndOfCurrentMinute;
    private int _usrMsToEndOfCurrentHour;

    Pojo() {

      _fieldBitmask = new long[1];


      _deserializationCallback = new DeserializationCallback();
      setCreated();
    }

    /**
     * Takes a holder from the shared pool; reporting and flag handling match Serializer.create.
     */
    public static final Pojo create(final boolean isPrivate) {
      final Pojo pojo = Repository._entityPojoPool.get(null);
      if (isPrivate) {
        pojo.setPrivate();
      } else {
        pojo.clearPrivate();
        _memstats.onEntityPojoAllocated(Repository.class, EntityType.Entity, !pojo.isCreated());
      }
      return pojo.clearPooled();
    }

    public static final Pojo create() {
      return create(false);
    }


    public final boolean hasMsToEndOfCurrentSecond() {
      return (_fieldBitmask[0] & 1L) != 0;
    }

  public final int getMsToEndOfCurrentSecond() {
      return _usrMsToEndOfCurrentSecond;
    }

    /**
     * Adds 6 bytes to the expected encoded size only when the field goes from unset to set, so
     * setting it twice leaves 6, not 12. The field is marked set and the holder dirty.
     */
    public final void setMsToEndOfCurrentSecond(final int val) {
      if (_readonly) {
        throw new IllegalStateException("node is read only");
      }
      if (!hasMsToEndOfCurrentSecond()) {
        _serializedLength += 6;
      }
      _fieldBitmask[0] |= 1L;
      _usrMsToEndOfCurrentSecond = val;
      _dirty = true;
    }

    /**
     * Unsetting zeroes the value, drops its bit and subtracts its 6 bytes; clearing an unset field
     * returns early and leaves _dirty as it was.
     */
    public final void clearMsToEndOfCurrentSecond() {
      if (_readonly) {
        throw new IllegalStateException("node is read only");
      }
      if (!hasMsToEndOfCurrentSecond()) {
        return;
      }
      _usrMsToEndOfCurrentSecond = 0;
      _fieldBitmask[0] &= ~1L;
      _dirty = true;
      _serializedLength -= 6;
    }


    public final boolean hasMsToEndOfCurrentMinute() {
      return (_fieldBitmask[0] & 2L) != 0;
    }

  public final int getMsToEndOfCurrentMinute() {
      return _usrMsToEndOfCurrentMinute;
    }

    /**
     * Same accounting as the second's setter, using bit 2.
     */
    public final void setMsToEndOfCurrentMinute(final int val) {
      if (_readonly) {
        throw new IllegalStateException("node is read only");
      }
      if (!hasMsToEndOfCurrentMinute()) {
        _serializedLength += 6;
      }
      _fieldBitmask[0] |= 2L;
      _usrMsToEndOfCurrentMinute = val;
      _dirty = true;
    }

    /**
     * Same as the second's clearer, using bit 2.
     */
    public final void clearMsToEndOfCurrentMinute() {
      if (_readonly) {
        throw new IllegalStateException("node is read only");
      }
      if (!hasMsToEndOfCurrentMinute()) {
        return;
      }
      _usrMsToEndOfCurrentMinute = 0;
      _fieldBitmask[0] &= ~2L;
      _dirty = true;
      _serializedLength -= 6;
    }


    public final boolean hasMsToEndOfCurrentHour() {
      return (_fieldBitmask[0] & 4L) != 0;
    }

  public final int getMsToEndOfCurrentHour() {
      return _usrMsToEndOfCurrentHour;
    }

    /**
     * Same accounting as the second's setter, using bit 4.
     */
    public final void setMsToEndOfCurrentHour(final int val) {
      if (_readonly) {
        throw new IllegalStateException("node is read only");
      }
      if (!hasMsToEndOfCurrentHour()) {
        _serializedLength += 6;
      }
      _fieldBitmask[0] |= 4L;
      _usrMsToEndOfCurrentHour = val;
      _dirty = true;
    }

    /**
     * Same as the second's clearer, using bit 4.
     */
    public final void clearMsToEndOfCurrentHour() {
      if (_readonly) {
        throw new IllegalStateException("node is read only");
      }
      if (!hasMsToEndOfCurrentHour()) {
        return;
      }
      _usrMsToEndOfCurrentHour = 0;
      _fieldBitmask[0] &= ~4L;
      _dirty = true;
      _serializedLength -= 6;
    }


    /**
     * Unsets every field, zeroes values and size and lifts read-only. Marking the holder dirty
     * means the next sync() re-encodes it, writing zero bytes for an empty holder.
     */
    public final void clear(final boolean freeBackingStorage) {

      _readonly = false;

      _usrMsToEndOfCurrentSecond = 0;

      _usrMsToEndOfCurrentMinute = 0;

      _usrMsToEndOfCurrentHour = 0;


      _fieldBitmask[0] = 0L;
      _serializedLength = 0;
      _dirty = true;
    }

    /**
     * Uses the configured freeBackingStorageOnClear setting as the flag.
     */
    public final void clear() {
      clear(_freeBackingStorageOnClear);
    }

    private final Pojo setCreated() {
      _flags |= FLG_CREATED;
      return this;
    }

    private final boolean isCreated() {
      return (_flags & FLG_CREATED) != 0;
    }

    private final Pojo clearCreated() {
      _flags &= ~FLG_CREATED;
      return this;
    }

    private final Pojo setPooled() {
      _flags |= FLG_POOLED;
      return this;
    }

    private final boolean isPooled() {
      return (_flags & FLG_POOLED) != 0;
    }

    private final Pojo clearPooled() {
      _flags &= ~FLG_POOLED;
      return this;
    }

    private final Pojo setPrivate() {
      _flags |= FLG_PRIVATE;
      return this;
    }

    private final boolean isPrivate() {
      return (_flags & FLG_PRIVATE) != 0;
    }

    private final Pojo clearPrivate() {
      _flags &= ~FLG_PRIVATE;
      return this;
    }

    private final Pojo setOnlyPojos() {
      _flags |= FLG_ONLY_POJOS;
      return this;
    }

    private final boolean isOnlyPojos() {
      return (_flags & FLG_ONLY_POJOS) != 0;
    }

    private final Pojo clearOnlyPojos() {
      _flags &= ~FLG_ONLY_POJOS;
      return this;
    }

    /**
     * Stays in force until clear() or reset(), which are the only methods that set _readonly back
     * to false.
     */
    public final void setAsReadOnly() {

            _readonly = true;
    }

    public final boolean isInitialized() {
      return _initialized;
    }

    /**
     * Marks an empty holder as loaded; the entity calls this when there is no buffer to decode.
     */
    public final void setInitialized() {
      _initialized = true;
    }

    public final void clearDirty() {
      _dirty = false;
    }

    /**
     * Makes the next sync() re-encode the holder even if no setter ran, which the entity needs
     * after it frees the buffer.
     */
    public final void forceDirty() {

            _dirty = true;
      }

    public final boolean isDirty() {
      return _dirty;
    }

    public final int getSerializedLength() {
      return _serializedLength;
    }

    /**
     * Writes each set field through the serializer in id order 1, 2, 3 and returns done()'s total;
     * with all three set and a serializer started at 0 that is 18 bytes.
     */
    public final int serialize(final Serializer serializer) {
      if (!serializer.isInitialized()) {
        throw new IllegalArgumentException("serializer not initialized");
      }
            
      if (hasMsToEndOfCurrentSecond()) {
        serializer.msToEndOfCurrentSecond(_usrMsToEndOfCurrentSecond);
      }

      if (hasMsToEndOfCurrentMinute()) {
        serializer.msToEndOfCurrentMinute(_usrMsToEndOfCurrentMinute);
      }

      if (hasMsToEndOfCurrentHour()) {
        serializer.msToEndOfCurrentHour(_usrMsToEndOfCurrentHour);
      }

      return serializer.done();
    }

    /**
     * Decodes the given buffer into this holder and marks it loaded.
     */
    public final void deserialize(final Deserializer deserializer) {
      if (!deserializer.isInitialized()) {
        throw new IllegalArgumentException("deserializer not initialized");
      }
          // Clearing first lifts read-only and unsets every field, so fields absent from the
          // buffer end up unset and the setters called by the callback can rebuild the bitmask and
          // size; the holder is left dirty, which the entity clears afterwards.
          clear();

      deserializer.run(_deserializationCallback);
      _initialized = true;
    }

    /**
     * Like clear(), but also marks the holder clean and not loaded, so the entity's next pojo()
     * call decodes it again from the buffer.
     */
    public final Pojo reset(final boolean freeBackingStorage) {
      clear(freeBackingStorage);
      _dirty = false;
      _initialized = false;
      return this;
    }

    /**
     * Uses the conserve-memory setting as the flag.
     */
    public final Pojo reset() {
      return reset(_conserveMemory);
    }

    /**
     * Pool item hook; resets the holder before it is handed out again.
     */
    @Override
    public final Pojo init() {
      return reset();
    }

    @Override
    public final Pojo setPool(final UtlPool<Pojo> pool) {
      _pool = pool;
      return this;
    }

    public final UtlPool<Pojo> getPool() {
      return _pool;
    }

    final void dispose() {
      clearCreated();
      if (_pool != null) {
        setPooled();
        _pool.put(this);
        if (!isPrivate()) {
          _memstats.onEntityPojoDisposed(Repository.class, EntityType.Entity, true);
        }
      }
    }

    /**
     * Non-static so each handler writes into its owning holder through the normal setters, keeping
     * bitmask, size and dirty flag consistent.
     */
    private final class DeserializationCallback
      implements Deserializer.Callback {
      @Override
      public final void handleMsToEndOfCurrentSecond(final int val) {
        setMsToEndOfCurrentSecond(val);
      }

      @Override
      public final void handleMsToEndOfCurrentMinute(final int val) {
        setMsToEndOfCurrentMinute(val);
      }

      @Override
      public final void handleMsToEndOfCurrentHour(final int val) {
        setMsToEndOfCurrentHour(val);
      }
    }

  }


  // Single-field reader used by the reflector when the entity has no loaded holder. run() scans
  // the buffer; the handler stores the value, sets WASSET and stops the scan at the first match.
  // _value is meaningful only while wasSet() is true; otherwise it holds what an earlier run left.
  private static final class MsToEndOfCurrentSecondDeserializer extends Deserializer.AbstractCallbackImpl {

    private static final byte FLG_WASRUN = 0x01;
    private static final byte FLG_WASSET = 0x02;

    private int _value;
    private Deserializer _deserializer;
    private byte _flags;

    MsToEndOfCurrentSecondDeserializer() {
    }

    private final void setWasRun() {
      _flags |= FLG_WASRUN;
    }

    private final void setWasSet() {
      _flags |= FLG_WASSET;
    }

    /**
     * Flags are reset before scanning so a match from an earlier run isn't reported again; WASRUN
     * is set only if the scan returns normally.
     */
    final void run(final Deserializer deserializer) {
      _flags = 0;
      _deserializer = deserializer;
      deserializer.run(this);
      setWasRun();
    }

    final boolean wasRun() {
      return (_flags & FLG_WASRUN) != 0;
    }

    final boolean wasSet() {
      return (_flags & FLG_WASSET) != 0;
    }

    /**
     * Stopping here avoids decoding the rest of the buffer once the wanted field is found.
     */
    @Override
    public final void handleMsToEndOfCurrentSecond(final int value) {
      _value = value;
      setWasSet();
      _deserializer.stop();
    }
  }


  // Reflector for msToEndOfCurrentSecond, created with 4L as its field id. Reads come from the
  // holder when one is loaded, otherwise from a scan of the serialized buffer, so a reflective
  // read does not create a holder.
  private static final RogTransactionalField<Repository,Integer> _msToEndOfCurrentSecondReflector =
    new RogTransactionalField<Repository,Integer>(4L, "msToEndOfCurrentSecond", Repository.class, "msToEndOfCurrentSecond", Integer.class, null) {

      private static final long serialVersionUID = 1L;

      // One reader per thread, because the reader keeps the scanned value between
      // resolveFieldValue and getResolvedFieldValue and two threads must not overwrite each
      // other's.
      private final ThreadLocal<MsToEndOfCurrentSecondDeserializer> _fieldDeserializer = new ThreadLocal<MsToEndOfCurrentSecondDeserializer>();

      private final MsToEndOfCurrentSecondDeserializer getFieldDeserializer() {
        MsToEndOfCurrentSecondDeserializer fieldDeserializer = _fieldDeserializer.get();
        if (fieldDeserializer == null) {
          _fieldDeserializer.set(fieldDeserializer = new MsToEndOfCurrentSecondDeserializer());
        }
        return fieldDeserializer;
      }

      // Returns whether the field is set. Without a loaded holder, it borrows the entity's
      // deserializer (allocating a minimal buffer if none exists, which then holds no fields),
      // scans, and disposes the deserializer in finally, even if the scan throws.
      private final boolean resolveFieldValue(final Repository node) {
        if (node.hasPojo()) {
          return node.hasMsToEndOfCurrentSecond();
        } else {
          final Deserializer entityDeserializer = node.deserializer(true);
          try {
            final MsToEndOfCurrentSecondDeserializer fieldDeserializer = getFieldDeserializer();
            fieldDeserializer.run(entityDeserializer);
            return fieldDeserializer.wasSet();
          } finally {
            node.disposeDeserializer();
          }
        }
      }

      // Must follow a true result from resolveFieldValue on the same thread: in the buffer case it
      // returns the value that scan left in this thread's reader.
      private final int getResolvedFieldValue(final Repository node) {
        if (node.hasPojo()) {
          return node.getMsToEndOfCurrentSecond();
        } else {
          return getFieldDeserializer()._value;
        }
      }

      // A null value unsets the field; any other value goes through the entity's setter, which
      // checks read-only and records the update.
      @Override
      public final void setValue(final Repository node, final Integer value) {
        if (value == null) {
          node.clearMsToEndOfCurrentSecond();
        } else {
          node.setMsToEndOfCurrentSecond(value);
        }
      }

      @Override
      public final boolean hasValue(final Repository node) {
        return resolveFieldValue(node);
      }

      @Override
      public final Integer getValue(final Repository node) {
        // Boxes the value, or returns null when unset; a stored 0 gives 0, while an unset field
        // gives null.
        return resolveFieldValue(node) ? getResolvedFieldValue(node) : null;
      }

      // Appends the value's decimal text and returns true, or appends nothing and returns false
      // when the field is unset.
      @Override
      public final boolean appendValueTo(final Repository node, final XString sb) {
        if (resolveFieldValue(node)) {
          sb.append(getResolvedFieldValue(node));
          return true;
        } else {
          return false;
        }
      }
    }
  ;

  // Same single-field reader as for the second, matching only msToEndOfCurrentMinute (id 2).
  private static final class MsToEndOfCurrentMinuteDeserializer extends Deserializer.AbstractCallbackImpl {

    private static final byte FLG_WASRUN = 0x01;
    private static final byte FLG_WASSET = 0x02;

    private int _value;
    private Deserializer _deserializer;
    private byte _flags;

    MsToEndOfCurrentMinuteDeserializer() {
    }

    private final void setWasRun() {
      _flags |= FLG_WASRUN;
    }

    private final void setWasSet() {
      _flags |= FLG_WASSET;
    }

    final void run(final Deserializer deserializer) {
      _flags = 0;
      _deserializer = deserializer;
      deserializer.run(this);
      setWasRun();
    }

    final boolean wasRun() {
      return (_flags & FLG_WASRUN) != 0;
    }

    final boolean wasSet() {
      return (_flags & FLG_WASSET) != 0;
    }

    @Override
    public final void handleMsToEndOfCurrentMinute(final int value) {
      _value = value;
      setWasSet();
      _deserializer.stop();
    }
  }


  // Same reflector structure as for the second, created with 5L as its field id and reading
  // msToEndOfCurrentMinute.
  private static final RogTransactionalField<Repository,Integer> _msToEndOfCurrentMinuteReflector =
    new RogTransactionalField<Repository,Integer>(5L, "msToEndOfCurrentMinute", Repository.class, "msToEndOfCurrentMinute", Integer.class, null) {

      private static final long serialVersionUID = 1L;

      // One reader per thread, for the same reason as in the second's reflector.
      private final ThreadLocal<MsToEndOfCurrentMinuteDeserializer> _fieldDeserializer = new ThreadLocal<MsToEndOfCurrentMinuteDeserializer>();

      private final MsToEndOfCurrentMinuteDeserializer getFieldDeserializer() {
        MsToEndOfCurrentMinuteDeserializer fieldDeserializer = _fieldDeserializer.get();
        if (fieldDeserializer == null) {
          _fieldDeserializer.set(fieldDeserializer = new MsToEndOfCurrentMinuteDeserializer());
        }
        return fieldDeserializer;
      }

      private final boolean resolveFieldValue(final Repository node) {
        if (node.hasPojo()) {
          return node.hasMsToEndOfCurrentMinute();
        } else {
          final Deserializer entityDeserializer = node.deserializer(true);
          try {
            final MsToEndOfCurrentMinuteDeserializer fieldDeserializer = getFieldDeserializer();
            fieldDeserializer.run(entityDeserializer);
            return fieldDeserializer.wasSet();
          } finally {
            node.disposeDeserializer();
          }
        }
      }

      private final int getResolvedFieldValue(final Repository node) {
        if (node.hasPojo()) {
          return node.getMsToEndOfCurrentMinute();
        } else {
          return getFieldDeserializer()._value;
        }
      }

      @Override
      public final void setValue(final Repository node, final Integer value) {
        if (value == null) {
          node.clearMsToEndOfCurrentMinute();
        } else {
          node.setMsToEndOfCurrentMinute(value);
        }
      }

      @Override
      public final boolean hasValue(final Repository node) {
        return resolveFieldValue(node);
      }

      @Override
      public final Integer getValue(final Repository node) {
        return resolveFieldValue(node) ? getResolvedFieldValue(node) : null;
      }

      @Override
      public final boolean appendValueTo(final Repository node, final XString sb) {
        if (resolveFieldValue(node)) {
          sb.append(getResolvedFieldValue(node));
          return true;
        } else {
          return false;
        }
      }
    }
  ;

  // Same single-field reader as for the second, matching only msToEndOfCurrentHour (id 3).
  private static final class MsToEndOfCurrentHourDeserializer extends Deserializer.AbstractCallbackImpl {

    private static final byte FLG_WASRUN = 0x01;
    private static final byte FLG_WASSET = 0x02;

    private int _value;
    private Deserializer _deserializer;
    private byte _flags;

    MsToEndOfCurrentHourDeserializer() {
    }

    private final void setWasRun() {
      _flags |= FLG_WASRUN;
    }

    private final void setWasSet() {
      _flags |= FLG_WASSET;
    }

    final void run(final Deserializer deserializer) {
      _flags = 0;
      _deserializer = deserializer;
      deserializer.run(this);
      setWasRun();
    }

    final boolean wasRun() {
      return (_flags & FLG_WASRUN) != 0;
    }

    final boolean wasSet() {
      return (_flags & FLG_WASSET) != 0;
    }

    @Override
    public final void handleMsToEndOfCurrentHour(final int value) {
      _value = value;
      setWasSet();
      _deserializer.stop();
    }
  }


  // Same reflector structure as for the second, created with 6L as its field id and reading
  // msToEndOfCurrentHour.
  private static final RogTransactionalField<Repository,Integer> _msToEndOfCurrentHourReflector =
    new RogTransactionalField<Repository,Integer>(6L, "msToEndOfCurrentHour", Repository.class, "msToEndOfCurrentHour", Integer.class, null) {

      private static final long serialVersionUID = 1L;

      private final ThreadLocal<MsToEndOfCurrentHourDeserializer> _fieldDeserializer = new ThreadLocal<MsToEndOfCurrentHourDeserializer>();

      private final MsToEndOfCurrentHourDeserializer getFieldDeserializer() {
        MsToEndOfCurrentHourDeserializer fieldDeserializer = _fieldDeserializer.get();
        if (fieldDeserializer == null) {
          _fieldDeserializer.set(fieldDeserializer = new MsToEndOfCurrentHourDeserializer());
        }
        return fieldDeserializer;
      }

      private final boolean resolveFieldValue(final Repository node) {
        if (node.hasPojo()) {
          return node.hasMsToEndOfCurrentHour();
        } else {
          final Deserializer entityDeserializer = node.deserializer(true);
          try {
            final MsToEndOfCurrentHourDeserializer fieldDeserializer = getFieldDeserializer();
            fieldDeserializer.run(entityDeserializer);
            return fieldDeserializer.wasSet();
          } finally {
            node.disposeDeserializer();
          }
        }
      }

      private final int getResolvedFieldValue(final Repository node) {
        if (node.hasPojo()) {
          return node.getMsToEndOfCurrentHour();
        } else {
          return getFieldDeserializer()._value;
        }
      }

      @Override
      public final void setValue(final Repository node, final Integer value) {
        if (value == null) {
          node.clearMsToEndOfCurrentHour();
        } else {
          node.setMsToEndOfCurrentHour(value);
        }
      }

      @Override
      public final boolean hasValue(final Repository node) {
        return resolveFieldValue(node);
      }

      @Override
      public final Integer getValue(final Repository node) {
        return resolveFieldValue(node) ? getResolvedFieldValue(node) : null;
      }

      @Override
      public final boolean appendValueTo(final Repository node, final XString sb) {
        if (resolveFieldValue(node)) {
          sb.append(getResolvedFieldValue(node));
          return true;
        } else {
          return false;
        }
      }
    }
  ;


  // Maps each field's name, in both leading-capital and leading-lowercase spelling, to its
  // reflector. Lookups are exact and case-sensitive, so any other spelling, and dotted paths,
  // miss.
  private static final HashMap<String, IRogFieldReflector<Repository, ?>> _fieldReflectors = new HashMap<String, IRogFieldReflector<Repository, ?>>(3);
  static {
    _fieldReflectors.put("MsToEndOfCurrentSecond", _msToEndOfCurrentSecondReflector);
    _fieldReflectors.put("msToEndOfCurrentSecond", _msToEndOfCurrentSecondReflector);
    _fieldReflectors.put("MsToEndOfCurrentMinute", _msToEndOfCurrentMinuteReflector);
    _fieldReflectors.put("msToEndOfCurrentMinute", _msToEndOfCurrentMinuteReflector);
    _fieldReflectors.put("MsToEndOfCurrentHour", _msToEndOfCurrentHourReflector);
    _fieldReflectors.put("msToEndOfCurrentHour", _msToEndOfCurrentHourReflector);
  }

  private static final boolean _conserveMemory = Config.conserveMemory();
  // Looks up a key specific to this class first, then the global key, and finally falls back to
  // the conserve-memory setting.
  private static final boolean _freeBackingStorageOnClear = Config.getValue(
       "nv.tuning.memory." + Repository.class.getName() + ".freeBackingStorageOnClear",
       Config.getValue(
         "nv.tuning.memory.freeBackingStorageOnClear",
         _conserveMemory));
  
  // Decides which forms of the int fields are kept: buffer only, holder only, either one, or both.
  private static final DataStoragePolicy _storagePolicy = AdmRuntime.getDataStoragePolicyForState(Repository.class);

  private static final MemoryStats _memstats = MemoryStats.getInstance();
  private static final RepositoryPoolFactory _repositoryFactory = new RepositoryPoolFactory();
  private static final RepositoryPojoPoolFactory _repositoryPojoFactory = new RepositoryPojoPoolFactory();
  private static final RepositorySerializerPoolFactory _repositorySerializerFactory = new RepositorySerializerPoolFactory();
  private static final RepositoryDeserializerPoolFactory _repositoryDeserializerFactory = new RepositoryDeserializerPoolFactory();
  // Each of the four pools is created with threaded params passed through
  // AdmRuntime.configurePoolParams for its class, and hands evicted items to the matching receiver
  // above.
  static final UtlPool<Repository> _entityPool =
              UtlPool.create("quark.entity", "RepositoryQuarkEntity.700.1", _repositoryFactory,
              AdmRuntime.configurePoolParams(Repository.class, UtlPool.Params.create().setThreaded(true)))
              .setEvictedItemReceiver(new RepositoryPoolEvictedItemReceiver());
  static final UtlPool<Pojo> _entityPojoPool =
              UtlPool.create("quark.entity.pojo", "RepositoryQuarkEntityPojo.700.1", _repositoryPojoFactory,
              AdmRuntime.configurePoolParams(Pojo.class, UtlPool.Params.create().setThreaded(true)))
              .setEvictedItemReceiver(new RepositoryPojoPoolEvictedItemReceiver());
  static final UtlPool<Serializer> _entitySerializerPool =
              UtlPool.create("quark.entity.serializer", "RepositoryQuarkEntitySerializer.700.1", _repositorySerializerFactory,
              AdmRuntime.configurePoolParams(Serializer.class, UtlPool.Params.create().setThreaded(true)))
              .setEvictedItemReceiver(new RepositorySerializerPoolEvictedItemReceiver());
  static final UtlPool<Deserializer> _entityDeserializerPool =
              UtlPool.create("quark.entity.deserializer", "RepositoryQuarkEntityDeserializer.700.1", _repositoryDeserializerFactory,
              AdmRuntime.configurePoolParams(Deserializer.class, UtlPool.Params.create().setThreaded(true)))
              .setEvictedItemReceiver(new RepositoryDeserializerPoolEvictedItemReceiver());

  private UtlPool<Repository> _pool;

  // Native address of the encoded form, 0 when there is none; length counts the bytes in use and
  // capacity the bytes allocated.
  private long _serializedBuffer;
  private int _serializedBufferLength;
  private int _serializedBufferCapacity;
  // Created on first use and kept for reuse until disposeSerializer, disposeDeserializer or
  // reset(true, ...) returns them to their pools.
  private Serializer _serializer;
  private Deserializer _deserializer;
  // Null until the first pojo() call; a non-null holder may still be unloaded, which hasPojo
  // checks.
  private Pojo _pojo;

  public static final Repository[] EMPTY_ARRAY = new Repository[0];

  // Only the pool factory constructs entities; callers go through create(), which asks
  // StateFactory. Each construction is reported as a new allocation.
  Repository(final com.eaio.uuid.UUID id) {
    super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_Repository, id, true);
    _memstats.onEntityAllocated(Repository.class, EntityType.Entity, false);
  }

  public static Repository create() {
    return StateFactory.createRepository();
  }

  public static Repository create(final com.eaio.uuid.UUID id) {
    return StateFactory.createRepository(id);
  }

  // Grows the block to at least max(size, 3) bytes and returns its address, which may change.
  // Capacity and memory statistics change only when the request exceeds the current capacity: on
  // an empty entity a request for 0 allocates 3 bytes, and a later request for 2 leaves the block
  // as it is.
  private final long serializedBuffer(final int size) {
    final long oldBuffer = _serializedBuffer;
    final int oldCapacity = _serializedBufferCapacity;
    final int newSize = Math.max(size, 3);
    _serializedBuffer = IOBuffer.ensureMemoryBlockCapacity(
      _serializedBuffer, _serializedBufferCapacity, newSize, false);
    // Growing replaces the old block, so its capacity is reported as disposed before the new size
    // is reported as allocated.
    if (newSize > oldCapacity) {
      if (oldBuffer != 0) {
        _memstats.onEntityDataDisposed(Repository.class, EntityType.Entity, oldCapacity, true);
      }
      _memstats.onEntityDataAllocated(Repository.class, EntityType.Entity, newSize);
      _serializedBufferCapacity = newSize;
    }
return _serializedBuffer;
  }

  public final boolean hasSerializedBuffer() {
    return _serializedBuffer != 0;
  }

  @JsonIgnore
  public final long getSerializedBuffer() {
    return _serializedBuffer;
  }

  @JsonIgnore
  public final int getSerializedBufferCapacity() {
    return _serializedBufferCapacity;
  }

  final void setSerializedBufferLength(final int val) {
    _serializedBufferLength = val;
  }

  @JsonIgnore
  public final int getSerializedBufferLength() {
    return _serializedBufferLength;
  }

  // Prepares the entity's serializer to write from position 0 of its own buffer, first growing the
  // buffer to minimumBufferCapacity. With autoResizeTargetBuffer the entity becomes the sizer, so
  // writes past capacity grow the buffer through ensureCapacity below.
  public final Serializer serializer(final int minimumBufferCapacity, final boolean autoResizeTargetBuffer) {
    if (_serializer == null) {
      _serializer = Serializer.create();
    }
    serializedBuffer(minimumBufferCapacity);
    if (autoResizeTargetBuffer) {
      _serializer.setSizer(this);
    }
    return _serializer.init(this);
  }

  public final Serializer serializer(final int minimumBufferCapacity) {
    return serializer(minimumBufferCapacity, true);
  }

  public final Serializer serializer() {
    return serializer(1024, true);
  }

  // Sizer hook for the entity's serializer. When the block is too small it grows to the larger of
  // the request and double the current capacity: with 1024 bytes, a need of 1030 gives 2048 and a
  // need of 3000 gives 3000. A request that already fits returns addr unchanged.
  @Override
  public final long ensureCapacity(final long addr, final int newCapacity) {
    if (newCapacity <= _serializedBufferCapacity) {
      return addr;
    }
    final int targetCapacity = newCapacity <= _serializedBufferCapacity ? newCapacity : Math.max(newCapacity, _serializedBufferCapacity * 2);
    _serializedBuffer = IOBuffer.ensureMemoryBlockCapacity(
      _serializedBuffer, _serializedBufferCapacity, targetCapacity, false);
    _serializedBufferCapacity = targetCapacity;
    return _serializedBuffer;
  }

  // Returns the entity's deserializer set over bytes 0 to length of its buffer. With
  // requiresSerializedBuffer a missing buffer is first allocated empty; without it, a missing
  // buffer throws.
  public final Deserializer deserializer(boolean requiresSerializedBuffer) {
    if (!hasSerializedBuffer() && requiresSerializedBuffer) {
      serializedBuffer(0);
    }
    if (hasSerializedBuffer()) {
      if (_deserializer == null) {
        _deserializer = Deserializer.create();
      }
      return _deserializer.init(_serializedBuffer, 0, _serializedBufferLength);
    } else {
      throw new IllegalStateException("no backing serialized buffer");
    }
  }

  public final Deserializer deserializer() {
    return deserializer(false);
  }

  // True only when a holder exists and has been loaded, so an unloaded holder left after reset()
  // does not count.
  public final boolean hasPojo() {
    return _pojo != null && _pojo.isInitialized();
  }

  public final boolean hasDirtyPojo() {
    return hasPojo() && _pojo.isDirty();
  }

  // Returns the loaded holder, creating it from the pool and decoding the buffer into it when
  // needed. With onlyPojo the buffer is then released and the holder made the only copy of the
  // values.
  public final Pojo pojo(final boolean onlyPojo) {
    if (_pojo == null) {
      // The node is recorded as dirty only when the holder is first created and the policy does
      // not keep both forms.
      if (_storagePolicy != DataStoragePolicy.SerializedAndPojo) {
        recordAsDirty();
      }
      _pojo = Pojo.create();
    }
    if (onlyPojo) {
      _pojo.setOnlyPojos();
    } else {
      _pojo.clearOnlyPojos();
    }
    // Loading happens once per holder until reset(); with a buffer the fields are decoded,
    // otherwise the holder starts empty.
    if (!_pojo.isInitialized()) {
      if (hasSerializedBuffer()) {
        _pojo.deserialize(deserializer());
        // The decoded values match the buffer, so the dirty flag left by decoding is cleared and
        // sync() won't rewrite them.
        _pojo.clearDirty();
      } else {
        _pojo.setInitialized();
      }
      // A read-only node makes its newly loaded holder read-only too.
      if (super.readOnly) {
        _pojo.setAsReadOnly();
      }
    }
    // Frees the buffer and forces the holder dirty, so a later sync() rebuilds the buffer from it.
    if (onlyPojo) {
      conserveMemory(DataStoragePolicy.OnlyPojo);
    }
    return _pojo;
  }

  // The holder becomes the only copy when the policy is OnlyPojo or SerializedOrPojo.
  public final Pojo pojo() {
    return pojo(_storagePolicy == DataStoragePolicy.OnlyPojo || _storagePolicy == DataStoragePolicy.SerializedOrPojo);
  }

  // Frees the block and zeroes address, length and capacity; the last argument of the statistic is
  // true for a direct call and false when autoDisposed.
  public final void disposeSerializedBuffer(final boolean autoDisposed) {
    if (hasSerializedBuffer()) {
      IOBuffer.freeMemoryBlock(_serializedBuffer, _serializedBufferCapacity);
      _memstats.onEntityDataDisposed(Repository.class, EntityType.Entity, _serializedBufferCapacity, !autoDisposed);
      _serializedBuffer = 0;
      _serializedBufferLength = 0;
      _serializedBufferCapacity = 0;
    }
  }

  public final void disposeSerializedBuffer() {
    disposeSerializedBuffer(false);
  }

  public final void disposeSerializer() {
    if (_serializer != null) {
      _serializer.dispose();
      _serializer = null;
    }
  }

  public final void disposeDeserializer() {
    if (_deserializer != null) {
      _deserializer.dispose();
      _deserializer = null;
    }
  }

  // A deep dispose syncs first, so the holder's unsaved values reach the buffer before the holder
  // goes back to its pool.
  public final void disposePojo(final boolean deep) {
    if (deep) {
      sync();
    }
    if (_pojo != null) {
      _pojo.dispose();
      _pojo = null;
    }
  }

  public final void disposePojo() {
    disposePojo(false);
  }

  // Drops whichever forms the given policy does not keep. The serializer and deserializer go back
  // to their pools in every branch except the default one.
  private final void conserveMemory(final DataStoragePolicy storagePolicy) {
    switch(storagePolicy) {
      // Values are synced into the buffer before the holder is disposed, so no change is lost.
      case OnlySerialized:
        sync();
        disposeSerializer();
        disposeDeserializer();
        disposePojo();
        break;
      case OnlyPojo:
        disposeSerializer();
        disposeDeserializer();
        // Loads the holder from the buffer before the buffer is freed, so its values survive.
        if (_pojo == null || !_pojo.isInitialized()) {
          pojo(false);
        }
        disposeSerializedBuffer();
        // With the buffer gone, forcing dirty makes the next sync() rebuild it from the holder.
        _pojo.forceDirty();
        break;
      // The buffer is dropped only when a loaded holder exists, so the values always remain in at
      // least one form.
      case SerializedOrPojo:
        disposeSerializer();
        disposeDeserializer();
        if (_pojo != null && _pojo.isInitialized()) {
          disposeSerializedBuffer();
          _pojo.forceDirty();
        }
        break;
      // SerializedAndPojo keeps both forms, so nothing is released.
      default:
        return;
    }
  }

  // Empties the entity. With disposeDeserializers the holder is cleared and returned to its pool;
  // otherwise it is reset and kept.
  public final void clear(final boolean disposeDeserializers, final boolean freeBackingStorage) {
    if (_pojo != null) {
      if (disposeDeserializers) {
        _pojo.clear(freeBackingStorage);
        disposePojo();
      } else {
            _pojo.reset(freeBackingStorage);
      }
    }
    // The buffer is freed when either flag is set.
    if (freeBackingStorage || disposeDeserializers) {
      disposeSerializedBuffer();
    } else {
      // Keeps the allocated block for reuse and only forgets its contents.
      _serializedBufferLength = 0;
    }
    // Clearing also lifts read-only on the entity.
    readOnly = false;
  }

  public final void clear(final boolean disposeDeserializers) {
    clear(disposeDeserializers, _freeBackingStorageOnClear);
  }

  public final void clear() {
    clear(_conserveMemory, _freeBackingStorageOnClear);
  }

  // Clears, then with disposeDeserializers also returns the serializer and deserializer to their
  // pools.
  public final void reset(final boolean disposeDeserializers, final boolean freeBackingStorage) {
    clear(disposeDeserializers, freeBackingStorage);
    if (disposeDeserializers) {
      disposeSerializer();
      disposeDeserializer();
    }
  }

  public final void reset(final boolean disposeDeserializers) {
    reset(disposeDeserializers, _conserveMemory);
  }

  // Uses the conserve-memory setting for both flags.
  public final void reset() {
    reset(_conserveMemory, _conserveMemory);

  }

  // Writes this entity through the shared StateFactory mapper as UTF-8 JSON; checked exceptions
  // are wrapped in RuntimeException and runtime ones pass through.
  public final String serializeToRawJson() {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      StateFactory.mapper.writeValue(baos, this);
      return new String(baos.toByteArray(), "utf-8");
    } catch (final Exception e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    }
  }

  // Appends this entity's encoded bytes after whatever the serializer already holds and returns
  // their count, 0 when there is no buffer.
  public final int serializeTo(final Serializer serializer) {
    sync();
    if (hasSerializedBuffer()) {
      serializer.putFrom(_serializedBuffer, 0, _serializedBufferLength);
    }
    return _serializedBufferLength;
  }

  // Updates this entity in place through its @JsonProperty setters, so each field read is recorded
  // as an update. Every failure, runtime or not, is wrapped in a new RuntimeException.
  public final Repository deserializeFromRawJson(final String data) {
    try {
      StateFactory.mapper.reader().withValueToUpdate(this).readValue(data);
      if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
        pojo(true);
      }
      return this;
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  // Copies the deserializer's window into this entity's own buffer, sized to exactly that length.
  // Under OnlyPojo the holder is then loaded and the buffer released.
  public final Repository deserializeFrom(final Deserializer deserializer) {
    if (!deserializer.isInitialized()) {
      throw new IllegalArgumentException("can only deserialize from an initialized deserializer");
    }
    // Resetting the holder makes the next read decode the new bytes instead of returning stale
    // values.
    if (_pojo != null) {
      _pojo.reset();
    }
    _serializedBufferLength = 0;
    if (deserializer != null) {
      // The assignment records the length first, then that length sizes the buffer that receives
      // the copy.
      deserializer.getTo(serializedBuffer(_serializedBufferLength = deserializer.getSerializedLength()), 0);
    }
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }
    return this;
  }

  // Copies s's buffer as it stands; s.sync() is not called here.
  public final Repository deserializeFrom(final Repository s) {
    return deserializeFrom(s.getSerializedBuffer(), 0, s.getSerializedBufferLength());
  }

  // Adopts the native memory of data without copying: the entity's own buffer is freed first and
  // its address replaced by that of data, so data must stay valid for as long as the entity reads
  // it. Capacity is left at 0 after the free.
  public final Repository wrap(final IOBuffer data, final int len) {
    if (_pojo != null) {
      _pojo.reset();
    }
    disposeSerializedBuffer();
    _serializedBuffer = data.getNativeAddress();
    _serializedBufferLength = len;
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }
    return this;
  }

  // Makes copy hold the same encoded bytes: copy is cleared, this entity is synced so its holder's
  // changes are encoded, and the buffer is copied into copy.
  public final void copyInto(final Repository copy) {
    copy.clear();
    sync();
    if (hasSerializedBuffer()) {
      copy.deserializeFrom(_serializedBuffer, 0, _serializedBufferLength);
    }
    // sync() may have allocated a buffer on this entity, so under OnlyPojo pojo(true) releases it
    // again.
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }

  }

  // Brings the buffer up to date: a loaded dirty holder is re-encoded into it, and a missing
  // buffer is allocated so later copies have an address.
  public final void sync() {
    if (hasDirtyPojo()) {
      // Sizing to the holder's exact encoded length without auto-resize works because each set
      // field takes exactly 6 bytes, e.g. 12 for two set fields.
      final Serializer serializer = serializer(_pojo.getSerializedLength(), false);
      _serializedBufferLength = _pojo.serialize(serializer);
      _pojo.clearDirty();
    } else if (!hasSerializedBuffer()) {
      // With nothing to encode, a minimal 3-byte block is allocated and the length stays as it
      // was.
      serializedBuffer(0);
    }

  }

  // The array is exactly the encoded length, so the copy below cannot fail its size check.
  public final byte[] serializeToByteArray() {
    sync();
    final byte[] array = new byte[_serializedBufferLength];
    serializeTo(array, 0);
    return array;
  }

  // Copies the encoded bytes into array at offset, throwing when fewer than length bytes remain
  // after offset.
  public final int serializeTo(final byte[] array, final int offset) {
    sync();
    if (_serializedBufferLength > array.length - offset) {
      throw new IllegalArgumentException("array too small");
    }
    if (hasSerializedBuffer()) {
      IOBuffer.getTo(_serializedBuffer, 0, array, offset, _serializedBufferLength);
    }
    return _serializedBufferLength;
  }

 // Allocates a heap buffer of exactly the encoded length and fills it from position 0.
 public final ByteBuffer serializeToByteBuffer() {
    sync();
    final ByteBuffer byteBuffer = ByteBuffer.allocate(_serializedBufferLength);
    serializeTo(byteBuffer);
    return byteBuffer;
  }

  // Copies the encoded bytes starting at the buffer's position, after checking room up to its
  // capacity.
  public final int serializeTo(final ByteBuffer byteBuffer) {
    sync();
    if (_serializedBufferLength > byteBuffer.capacity() - byteBuffer.position()) {
      throw new IllegalArgumentException("buffer too small");
    }
    // The limit is moved to just past the region this entity fills.
    byteBuffer.limit(byteBuffer.position() + _serializedBufferLength);
    if (hasSerializedBuffer()) {
      IOBuffer.getTo(_serializedBuffer, 0, byteBuffer, _serializedBufferLength);
    }
    return _serializedBufferLength;
  }

 // The buffer is created at exactly the encoded length and filled from offset 0; the nativeBuffer
 // flag is not read here.
 public final IOBuffer serializeToIOBuffer(final boolean nativeBuffer) {
    sync();
    final IOBuffer buffer = IOBuffer.create(_serializedBufferLength);
    serializeTo(buffer, 0);
    return buffer;
  }

  public final int serializeTo(final IOBuffer buffer, final int offset) {
    sync();
    if (_serializedBufferLength > buffer.getLength() - offset) {
      throw new IllegalArgumentException("buffer too small");
    }
    if (hasSerializedBuffer()) {
      IOBuffer.copy(_serializedBuffer, 0, buffer.getNativeAddress(), offset,_serializedBufferLength);
    }
    return _serializedBufferLength;
  }

  // Sets the elastic buffer's length to cover offset plus the encoded bytes, then copies into its
  // backing buffer at the elastic buffer's own offset plus offset.
  public final int serializeTo(final IOElasticBuffer buffer, final int offset) {
    sync();
    buffer.setLength(offset + _serializedBufferLength);
    return serializeTo(buffer.getBackingBufferUnsafe(), buffer.getOffset() + offset);
  }

  // Creates a packet through the platform's packet factory and loads this entity's bytes into its
  // body.
  public final PktPacket serializeToPacket() {
    final PktPacket packet = PktFactory.getInstance().createPacket(257);
    serializeTo(packet);
    return packet;
  }

  // Hands the encoded bytes to the packet body's deserialize; with no buffer the body is left
  // untouched and 0 is returned.
  public final int serializeTo(final PktPacket packet) {
    sync();
    if (hasSerializedBuffer()) {
      packet.getBody().deserialize(_serializedBuffer, 0, _serializedBufferLength);
    }
    return _serializedBufferLength;
  }

  // Copies the encoded bytes to raw memory at addr plus offset with no room check.
  public final int serializeTo(final long addr, final int offset) {
    sync();
    if (hasSerializedBuffer()) {
      IOBuffer.copy(_serializedBuffer, 0, addr, offset, _serializedBufferLength);
    }
    return _serializedBufferLength;
  }

  public final String serializeToJson() {
    return serializeToRawJson();
  }

  @Override
  public final Repository deserializeFromByteArray(final byte[] data) {
    return deserializeFrom(data, 0, data.length);
  }

  // A null array sets the length to 0 and allocates nothing; otherwise len bytes from offset are
  // copied into a buffer sized len.
  @Override
  public final Repository deserializeFrom(final byte[] data, final int offset, final int len) {
    if (_pojo != null) {
      _pojo.reset();
    }
    _serializedBufferLength = data != null ? len : 0;
    if (data != null) {
      IOBuffer.putFrom(serializedBuffer(len), 0, data, offset, len);
    }
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }
    return this;
  }

  @Override
  public final Repository deserializeFromByteBuffer(final ByteBuffer data) {
    return deserializeFrom(data);
  }

  // Copies the bytes between position and limit; position 4 and limit 20 give 16 bytes. A null
  // buffer sets the length to 0.
  @Override
  public final Repository deserializeFrom(final ByteBuffer data) {
    if (_pojo != null) {
      _pojo.reset();
    }
    _serializedBufferLength = data != null ? data.remaining() : 0;
    if (data != null) {
      IOBuffer.putFrom(serializedBuffer(_serializedBufferLength), 0, data, data.position(), _serializedBufferLength);
    }
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }
    return this;
  }

  // A null buffer sets the length to 0; otherwise len bytes from offset are copied into a buffer
  // sized len.
  @Override
  public final Repository deserializeFrom(final IOBuffer data, final int offset, final int len) {
    if (_pojo != null) {
      _pojo.reset();
    }
    _serializedBufferLength = data != null ? len : 0;
    if (data != null) {
      IOBuffer.copy(data.getNativeAddress(), offset, serializedBuffer(len), 0, len);
    }
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }
    return this;
  }

  // Resolves offset against the elastic buffer's own offset within its backing buffer.
  @Override
  public final Repository deserializeFrom(final IOElasticBuffer data, final int offset, final int len) {
    return deserializeFrom(data.getBackingBufferUnsafe(), data.getOffset() + offset, len);
  }

  @Override
  public final Repository deserializeFromPacket(final PktPacket packet) {
    return deserializeFrom(packet);
  }

  // Reads the packet body's whole buffer. The packet is disposed in finally, even on failure, so
  // callers must not use it afterwards; any exception is wrapped in a new RuntimeException.
  @Override
  public final Repository deserializeFrom(final PktPacket packet) {
    try {
      final IOElasticBuffer data = packet.getBody().getBuffer();
      return deserializeFrom(data, 0, data.getLength());
    } catch (final Exception e) {
      throw new RuntimeException(e);
    } finally {
      packet.dispose();
    }
  }

  // Copies len bytes from raw memory at data plus offset; unlike the other overloads there is no
  // null case for the source.
  @Override
  public final Repository deserializeFrom(final long data, final int offset, final int len) {
    if (_pojo != null) {
      _pojo.reset();
    }
    _serializedBufferLength = len;
    IOBuffer.copy(data, offset, serializedBuffer(len), 0, len);
    if (_storagePolicy == DataStoragePolicy.OnlyPojo) {
      pojo(true);
    }
    return this;
  }

  @Override
  public final Repository deserializeFromJson(final String data) {
    return deserializeFromRawJson(data);
  }

  // Always false for entities of this class.
  protected final boolean isPooled() {
    return false;
  }

  public boolean needsSync() {
    return false;
  }

  // True when name is a registered reflector name or a property path that reflection finds on
  // node; a null name throws.
  public final boolean fieldExists(final Object node, final String name) {
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }

    return _fieldReflectors.containsKey(name) || UtlReflection.hasPath(node, name);
  }

  // Registered names are reflectable directly. For other names, reflection on node's class
  // decides: a missing or array type gives false, enums, primitives, Date, Currency, String and
  // XString types give true, and anything else gives false.
  public final boolean isFieldReflectable(final Object node, final String name) {
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    if (_fieldReflectors.containsKey(name)) {
      return true; // directly reflectable
    }
    final Class<?> clz = UtlReflection.getUnwrappedReturnType(node.getClass(), name);
    if (clz == null || clz.isArray()) {
      return false; // its field isn't present
    }
    if (clz.isEnum() || clz.isPrimitive()) {
      return true;
    } else // $COVERAGE-OFF$
      if (clz == Date.class || clz == Currency.class || clz == String.class
        || XString.class.isAssignableFrom(clz)) {
        return true;
      } else {
        return false; // its not a primative value field
      } // $COVERAGE-ON$
  }

  // Dotted names are split, so a.b becomes two path components.
  public final String getFieldValueAsString(final Object node, final String name) {
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }

    return getFieldValueAsString(node, name.split("\\."));
  }

  public final String getFieldValueAsString(final Object node, final String[] path) {
    if (path == null || path.length == 0) {
      throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
    } else if (path.length != 1) {
      // A path of two or more components is resolved by reflection on this entity, not on node.
      final Object val = UtlReflection.getProperty(this, 0, path);
      return val == null ? null : String.valueOf(val);
    }

    // A single component is resolved only through the reflector map; an unknown name, such as
    // "symbols", or an unset field gives null.
    final IRogFieldReflector<Repository, ?> fieldReflector = _fieldReflectors.get(path[0]);
    if (fieldReflector != null) {
      final Object val = fieldReflector.getValue(this);
      if (val != null) {
        return String.valueOf(val);
      }
    }
    return null;
  }

  public final XString getFieldValueAsRawString(final Object node, final String name) {
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    return getFieldValueAsRawString(node, name.split("\\."));
  }

  // Same resolution as getFieldValueAsString, returning the text wrapped in an XString.
  public final XString getFieldValueAsRawString(final Object node, final String[] path) {
    if (path == null || path.length == 0) {
      throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
    } else if (path.length != 1) {
      final Object val = UtlReflection.getProperty(this, 0, path);
      return val == null ? null : XString.create(String.valueOf(val));
    }
    final IRogFieldReflector<Repository, ?> fieldReflector = _fieldReflectors.get(path[0]);
    if (fieldReflector != null) {
      final Object val = fieldReflector.getValue(this);
      if (val != null) {
        return XString.create(String.valueOf(val));
      }
    }
    return null;
  }

  public final boolean appendFieldValueTo(final Object node, final String name, final XString sb) {
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    return appendFieldValueTo(node, name.split("\\."), sb);
  }

  // Appends the value's text and returns true, or returns false without appending when the path or
  // field has no value.
  public final boolean appendFieldValueTo(final Object node, final String[] path, final XString sb) {
    if (path == null || path.length == 0) {
      throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
    } else if (path.length != 1) {
      final Object val = UtlReflection.getProperty(this, 0, path);
      if (val == null) {
        return false;
      }
      sb.append(String.valueOf(val));
      return true;
    }
    final IRogFieldReflector<Repository, ?> fieldReflector = _fieldReflectors.get(path[0]);
    if (fieldReflector != null) {
      return fieldReflector.appendValueTo(this, sb);
    }
    return false;
  }

  public final EncodingType getContentEncodingType() {
    return EncodingType.Quark;
  }

  public final PktPacket serialize() {
    return serializeToPacket();
  }

  @Override
  public final Repository deserialize(final PktPacket data) {
    return deserializeFromPacket(data);
  }

  // Fids 4, 5 and 6 are marked handled here, so they never reach the superclass; any other fid is
  // passed up.
  public final IStoreObject setFieldValue(final int fid, final Object value) {
    boolean handled = false;




    if (!handled && fid == 4) {
      handled = true;

    }

    if (!handled && fid == 5) {
      handled = true;

    }

    if (!handled && fid == 6) {
      handled = true;

    }


    if (!handled) {
      super.setFieldValue(fid, value);
    }

    return this;

  }

  // Matches the id 7 used for the Symbols child in the store calls below.
  protected final int getLastFid() {
    return 7;
  }

  // Each getter goes through pojo(), so visiting loads the holder and, under OnlyPojo or
  // SerializedOrPojo, releases the buffer; getSymbols creates the collection when none exists.
  protected final void visitFields(final RogGraphVisitor visitor) {

    visitField(visitor, "msToEndOfCurrentSecond", getMsToEndOfCurrentSecond());

    visitField(visitor, "msToEndOfCurrentMinute", getMsToEndOfCurrentMinute());

    visitField(visitor, "msToEndOfCurrentHour", getMsToEndOfCurrentHour());


    visitField(visitor, "symbols", getSymbols());

  }

  // A holder that already exists is made read-only as well; a holder created later gets the flag
  // when pojo() loads it.
  @Override public final void setAsReadOnly() {
    super.setAsReadOnly();
    if (_pojo != null) {
      _pojo.setAsReadOnly();
    }

  }

  // SerializedAndPojo is reduced to OnlySerialized, so the buffer is kept and the holder dropped;
  // other policies are applied as configured.
  public final void saveMemory() {
    conserveMemory(_storagePolicy == DataStoragePolicy.SerializedAndPojo ? DataStoragePolicy.OnlySerialized : _storagePolicy);
  }

  // The counter comes from the superclass dispose(). A negative counter on a pooled entity throws;
  // zero detaches Symbols, optionally clears with freed storage, and returns the entity to its
  // pool; a positive counter leaves the entity as it is.
  public int dispose(final boolean clear) {
    final int counter = super.dispose();
    if (counter < 0 && _pool != null) {
      throw new IllegalStateException("attempt to dispose an already disposed entity");
    } else if (counter == 0) {

      // Symbols is detached before clearing or pooling, so a recycled entity starts without a
      // collection.
      clearSymbols();

      // A requested clear always frees the buffer, whatever the conserve-memory setting.
      if (clear) {
        clear(_conserveMemory, true);
      }

      // Only pooled entities are recycled and reported as disposed.
      if (_pool != null) {
        _pool.put(this);
        _memstats.onEntityDisposed(Repository.class, EntityType.Entity, true);
      }

    }
    return counter;
  }

  @Override public int dispose() {
    return dispose(false);
  }

  // Reports the revived entity as an allocation of a reused instance.
  @Override
  public void undispose(final com.eaio.uuid.UUID id) {
    super.undispose(id);
    _memstats.onEntityAllocated(Repository.class, EntityType.Entity, true);

  }

  // Symbols is registered under id 7 only when it exists.
  protected final void addChildrenToStore() {

    if (_usrSymbols != null) {
      addNodeToStore(7L, _usrSymbols);
    }

  }

  protected final void removeChildrenFromStore() {

    if (_usrSymbols != null) {
      removeNodeFromStore(7L, _usrSymbols);
    }

  }

  // Only a Symbols node is accepted; setSymbols throws when a collection is already attached.
  public final void addChild(final IRogNode node) {
    if (node instanceof Symbols) {
      setSymbols((Symbols) node);
      return;
    
    } else {
      throw new IllegalArgumentException("node '" + node + "' is not a child of this object");
    }
  }

  public final void removeChild(final IRogNode node) {
    if (node instanceof Symbols) {
      clearSymbols();
      return;
    
    } else {
      throw new IllegalArgumentException("node '" + node + "' is not a child of this object");
    }
  }

  // One child slot, for Symbols, whether or not it is attached.
  public final int getNumChildren() {
    return 1;

  }

  // Ids 1, 2 and 3 match the ids in the serializer's field headers.
  public static final int getMsToEndOfCurrentSecondFieldId() {
    return 1;
  }

  // Rejects writes on a read-only node, records the update with the old value, then stores the new
  // value in the holder. Loading the holder may release the buffer under OnlyPojo or
  // SerializedOrPojo.
  @Override
  @JsonProperty("msToEndOfCurrentSecond")
  public final void setMsToEndOfCurrentSecond(final int val) {
    if (readOnly) {
      throw new IllegalStateException("node is read only");
    }
    // The old value is read before the holder is written, so the recorded update carries the
    // previous value.
    recordFieldUpdate(_msToEndOfCurrentSecondReflector, getMsToEndOfCurrentSecond(), val);
    pojo().setMsToEndOfCurrentSecond(val);
  }

  // Always included in JSON, so an unset field is written as 0.
  @Override
  @JsonProperty("msToEndOfCurrentSecond")
  @JsonInclude(JsonInclude.Include.ALWAYS)
  public final int getMsToEndOfCurrentSecond() {
    return pojo().getMsToEndOfCurrentSecond();
  }

  @Override
  public final boolean hasMsToEndOfCurrentSecond() {
    return pojo().hasMsToEndOfCurrentSecond();
  }

  @Override
  public final void clearMsToEndOfCurrentSecond() {
    pojo().clearMsToEndOfCurrentSecond();
  }

  public static final int getMsToEndOfCurrentMinuteFieldId() {
    return 2;
  }

  @Override
  @JsonProperty("msToEndOfCurrentMinute")
  public final void setMsToEndOfCurrentMinute(final int val) {
    if (readOnly) {
      throw new IllegalStateException("node is read only");
    }
    // The old value is read before the holder is written, so the recorded update carries the
    // previous value.
    recordFieldUpdate(_msToEndOfCurrentMinuteReflector, getMsToEndOfCurrentMinute(), val);
    pojo().setMsToEndOfCurrentMinute(val);
  }

  @Override
  @JsonProperty("msToEndOfCurrentMinute")
  @JsonInclude(JsonInclude.Include.ALWAYS)
  public final int getMsToEndOfCurrentMinute() {
    return pojo().getMsToEndOfCurrentMinute();
  }

  @Override
  public final boolean hasMsToEndOfCurrentMinute() {
    return pojo().hasMsToEndOfCurrentMinute();
  }

  @Override
  public final void clearMsToEndOfCurrentMinute() {
    pojo().clearMsToEndOfCurrentMinute();
  }

  public static final int getMsToEndOfCurrentHourFieldId() {
    return 3;
  }

  @Override
  @JsonProperty("msToEndOfCurrentHour")
  public final void setMsToEndOfCurrentHour(final int val) {
    if (readOnly) {
      throw new IllegalStateException("node is read only");
    }
    // The old value is read before the holder is written, so the recorded update carries the
    // previous value.
    recordFieldUpdate(_msToEndOfCurrentHourReflector, getMsToEndOfCurrentHour(), val);
    pojo().setMsToEndOfCurrentHour(val);
  }

  @Override
  @JsonProperty("msToEndOfCurrentHour")
  @JsonInclude(JsonInclude.Include.ALWAYS)
  public final int getMsToEndOfCurrentHour() {
    return pojo().getMsToEndOfCurrentHour();
  }

  @Override
  public final boolean hasMsToEndOfCurrentHour() {
    return pojo().hasMsToEndOfCurrentHour();
  }

  @Override
  public final void clearMsToEndOfCurrentHour() {
    pojo().clearMsToEndOfCurrentHour();
  }

  // Null until getSymbols or addChild attaches a collection, and reset to null by clearSymbols.
  private Symbols _usrSymbols;


  public static final int getSymbolsFieldId() {
    return 5;
  }

  // The collection can be attached once; a second attach throws until clearSymbols detaches the
  // first.
  private final void setSymbols(final Symbols val) {
    if (_usrSymbols != null) {
      throw new IllegalStateException("attempt to set an already set collection field");
    }
    _usrSymbols = val;
    addChild(7L, val);

  }

  // Creates and attaches an empty collection on first access, so it never returns null.
  @Override
  public final Symbols getSymbols() {
    if (_usrSymbols == null) {
      setSymbols(Symbols.create());
    }
    return _usrSymbols;
  }

  // Detaches the collection under id 7; nothing happens when none is attached.
  private final void clearSymbols() {
    if (_usrSymbols != null) {
      removeChild(7L, _usrSymbols);
      _usrSymbols = null;

    }
  }

  // Dotted names are split, so any name containing a dot becomes a nested path and throws.
  public static final <T> IRogFieldReflector<Repository, T> getFieldReflector(final String name) {
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }

    return getFieldReflector(name.split("\\."));
  }

  // Returns the reflector registered under the single name given, or null when that exact spelling
  // is not registered.
  @SuppressWarnings("unchecked")
  public static final <T> IRogFieldReflector<Repository, T> getFieldReflector(final String[] pathComponents) {
    if (pathComponents == null || pathComponents.length == 0) {
      throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
    } else if (pathComponents.length != 1) {
      throw new IllegalArgumentException("fetching of reflectable field accessors for nested fields is currently not supported");
    }

    return (IRogFieldReflector<Repository, T>) _fieldReflectors.get(pathComponents[0]);
  }

  // Only an exact registered name is resolved; dotted paths and unknown names give null.
  public final Object getQueryFieldValue(final String fieldPath) {
    if (fieldPath == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    final IRogFieldReflector<Repository, ?> reflector = _fieldReflectors.get(fieldPath);
    if (reflector != null) {
      return reflector.getValue(this);
    }
    return null;
  }

  // Pool item hook; resets the entity with the conserve-memory setting for both flags.
  @Override
  public final Repository init() {
    reset();
    return this;
  }

  @Override
  public final Repository setPool(final UtlPool<Repository> pool) {
    _pool = pool;
    return this;
  }

  public final UtlPool<Repository> getPool() {
    return _pool;
  }

  // Builds a new mapper on each call that uses annotations only, with every auto-detection turned
  // off, and writes dates in the GMT pattern below. With metadata, the output is wrapped as
  // {"metadata":M, "data": OBJECT}, using metadataName or objectName in place of the defaults when
  // given.
  public final String toJsonString(final boolean withMetadata, final String metadataName, final String objectName) {
    final ObjectMapper mapper = new ObjectMapper();
    // The nv.indent.json setting controls both the mapper's indentation and the separators of the
    // metadata wrapper.
    final boolean formatted = Config.getValue("nv.indent.json", false);

    mapper
      .configure(MapperFeature.USE_ANNOTATIONS, true)
      .configure(MapperFeature.AUTO_DETECT_GETTERS, false)
      .configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
      .configure(MapperFeature.AUTO_DETECT_FIELDS, false)
      .configure(MapperFeature.AUTO_DETECT_SETTERS, false)
      .configure(MapperFeature.AUTO_DETECT_CREATORS, false)
      .configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
      .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
      .configure(SerializationFeature.INDENT_OUTPUT, formatted);

    final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    mapper.setDateFormat(dateFormat);

    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // Unformatted, the prefix is {"metadata":M, "data": ; formatted, newlines replace the spaces
      // after the comma and colon, and the closing brace comes on its own line.
      if (withMetadata) {
        final StringBuffer sb = new StringBuffer();
        sb.append("{\"").append(metadataName == null ? "metadata" : metadataName).append("\":");
        sb.append(metadataToJsonString()).append(",");
        sb.append(formatted ? "\n" : " ");
        sb.append("\"").append(objectName == null ? "data" : objectName).append("\":");
        sb.append(formatted ? "\n" : " ");
        baos.write(sb.toString().getBytes("utf-8"));
      }
      mapper.writeValue(baos, this);
      if (withMetadata) {
        baos.write((formatted ? "\n}" : "}").getBytes("utf-8"));
      }
      return new String(baos.toByteArray(), "utf-8");
    } catch (final Exception e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    }
  }

  public final String toJsonString() {
    return toJsonString(false, null, null);
  }

  // Lists only the set fields, separated by commas, and always ends with the Symbols count. With
  // second 250 and hour 9000 set and no collection, the text after super's part is "
  // {MsToEndOfCurrentSecond=250,MsToEndOfCurrentHour=9000,Symbols=0}".
  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    sb.append(" {");
    int i = 0;

    if (hasMsToEndOfCurrentSecond()) {
      sb.append(0 == i++ ? "" : ",").append("MsToEndOfCurrentSecond=").append(getMsToEndOfCurrentSecond());
    }

    if (hasMsToEndOfCurrentMinute()) {
      sb.append(0 == i++ ? "" : ",").append("MsToEndOfCurrentMinute=").append(getMsToEndOfCurrentMinute());
    }

    if (hasMsToEndOfCurrentHour()) {
      sb.append(0 == i++ ? "" : ",").append("MsToEndOfCurrentHour=").append(getMsToEndOfCurrentHour());
    }


    // Reads _usrSymbols directly, so an unattached collection shows 0 and is not created.
    sb.append(0 == i++ ? "" : ",").append("Symbols=").append(_usrSymbols != null ? _usrSymbols.size() : 0);

    sb.append("}");
    return sb.toString();
  }
}
