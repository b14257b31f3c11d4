package com.nv.datafye.ohlc.live.messages;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.AdmRuntime;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.io.IIOBufferBackedEntity;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.XString;
import com.neeve.memory.MemoryStats;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.quark.IQuarkChildSerializationCompletionCallback;
import com.neeve.query.impl.index.IdxMappable;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.impl.RogGraphVisitor;
import com.neeve.rog.impl.RogNode;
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

@AdmGenerated(encoding="quark",compatLevel="5.0.0",admVersion="nvx-rumi-adm v4.0 (build 525)",date="3/15/24, 10:15 AM",buildInfo="nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)")
@AdmFactoryInfo(factoryClass=MessageFactory.class,vfid=MessageFactory.VFID,ofid=MessageFactory.OFID,typeId=MessageFactory.ID_AlarmMessage)
@JsonPropertyOrder({  })
final public class AlarmMessage extends RogNode implements IAlarmMessage, IIOBufferBackedEntity, IRogJsonizable, MessageReflector, IdxMappable, UtlPool.Item<AlarmMessage>, AdmRuntime.BufferSizer {

	// CHECKSTYLE.OFF: DesignForExtension
	public static final class Serializer implements IQuarkChildSerializationCompletionCallback, UtlPool.Item<Serializer>, AdmRuntime.BufferSizer {

		private final static MemoryStats _memstats = MemoryStats.getInstance();

		// flags
		private final static byte FLG_CREATED 			= 0x01; //$NON-NLS-1$
		private final static byte FLG_POOLED 			= 0x02; //$NON-NLS-1$
		private final static byte FLG_PRIVATE 			= 0x04; //$NON-NLS-1$
		private byte _flags = 0x00;

		private Serializer setCreated() {
			_flags |= FLG_CREATED;
			return this;
		}

		private boolean isCreated() {
			return (_flags & FLG_CREATED) != 0;
		}

		private Serializer clearCreated() {
			_flags &= ~(byte)FLG_CREATED;
			return this;
		}

		private Serializer setPooled() {
			_flags |= FLG_POOLED;
			return this;
		}

		private boolean isPooled() {
			return (_flags & FLG_POOLED) != 0;
		}

		private Serializer clearPooled() {
			_flags &= ~(byte)FLG_POOLED;
			return this;
		}

		private Serializer setPrivate() {
			_flags |= FLG_PRIVATE;
			return this;
		}

		private boolean isPrivate() {
			return (_flags & FLG_PRIVATE) != 0;
		}

		private Serializer clearPrivate() {
			_flags &= ~(byte)FLG_PRIVATE;
			return this;
		}
		/**
		 * Takes a serializer from the shared pool. Private ones are not reported to memory stats.
		 * isCreated is true only for a newly built instance, so the last stats argument marks
		 * reuse from the pool.
		 */
		public static Serializer create(boolean pvt)  {
			final Serializer s = _entitySerializerPool.get(null);
			if(pvt) {
				s.setPrivate();
			} else {
				s.clearPrivate();
				_memstats.onEntitySerializerAllocated(AlarmMessage.class, MemoryStats.EntityType.Message, !s.isCreated());
			}
			// Clears the pooled mark set by dispose, since the instance is now checked out.
			return s.clearPooled();
		}
		public static Serializer create() {
			return create(false);
		}

		private AlarmMessage _entity;
		private AdmRuntime.BufferSizer _sizer;
		private long _addr;
		private int _mark;
		private int _len;
		private UtlPool<Serializer> _pool;

		Serializer() {
			setCreated();
		}

		private void ensureCapacity(int val) {
			if(_sizer != null) 
				_addr = _sizer.ensureCapacity(_addr, val);
		}

		/**
		 * Starts a fresh write at offset 0 with len bytes already counted. No entity is attached,
		 * so done() updates only the returned length.
		 */
		public Serializer init(long addr, int len) {
			_entity = null;
			_addr = addr;
			_mark = -1;
			_len = len;
			return this;
		}

		public Serializer init(IOBuffer buffer, int len) {
			return init(buffer.getNativeAddress(), len);
		}

		public Serializer init(IOBuffer buffer) {
			return init(buffer.getNativeAddress(), 0);
		}

		/**
		 * Binds to the entity's own buffer so done() records the written length back on the
		 * entity.
		 */
		final Serializer init(AlarmMessage entity) {
			init(entity.getSerializedBuffer(), 0);
			_entity = entity;
			return this;
		}

		public Serializer setSizer(AdmRuntime.BufferSizer sizer) {
			_sizer = sizer;
			return this;
		}

		public boolean hasSizer() {
			return _sizer != null;
		}

		public boolean isInitialized() {
			return _addr != 0;
		}

		public int getSerializedLength() {
			if(!isInitialized())
				throw new IllegalStateException("not initialized");
			return _len;
		}

		public void getTo(IOBuffer buffer, int offset) {
			if(!isInitialized())
				throw new IllegalStateException("not initialized");
			int slen = getSerializedLength();
			if(buffer.getLength() - offset < slen)
				throw new IllegalArgumentException("not enough space in supplied buffer");
			buffer.putFrom(offset, _addr, 0, slen);
		}

		public int getTo(long addr, int offset) {
			if(!isInitialized())
				throw new IllegalStateException("not initialized");
			int slen = getSerializedLength();
			IOBuffer.copy(_addr, 0, addr, offset, slen);
			return slen;
		}

		public void putFrom(IOBuffer buffer, int offset, int len) {
			if(!isInitialized())
				throw new IllegalStateException("not initialized");
			// Growth happens only with a sizer. Without one, the caller must make sure _addr has
			// room for _len + len bytes.
			if(hasSizer()) 
				ensureCapacity(_len + len);
			buffer.getTo(offset, _addr, _len, len);
			_len += len;
		}

		public void putFrom(long addr, int offset, int len) {
			if(!isInitialized())
				throw new IllegalStateException("not initialized");
			if(hasSizer()) 
				ensureCapacity(_len + len);
			IOBuffer.copy(addr, offset, _addr, _len, len);
			_len += len;
		}

		/**
		 * Ends a write, closes any open child mark and reports the total byte count.
		 */
		public int done() {
			if(_entity != null) 
				_entity.setSerializedBufferLength(_len);
			_mark = -1;
			return _len;
		}

		public Serializer init() {
			return this;
		}

		public Serializer setPool(UtlPool<Serializer> pool) {
			_pool = pool;
			return this;
		}

		public UtlPool<Serializer> getPool() {
			return _pool;
		}

		/**
		 * Clearing the created flag means a later create() from the pool reports the instance as
		 * reused. With no pool, the object is simply dropped.
		 */
		final void dispose() {
			clearCreated();
			if(_pool != null) {
				setPooled();
				_pool.put(this);
				if (!isPrivate()) {
					_memstats.onEntitySerializerDisposed(AlarmMessage.class, MemoryStats.EntityType.Message, true);
				}
			}
		}

		// MEMORY-BASED
		public void childSerializeComplete(int pos) {
			// A negative _mark means no child write is open. init and done both set it to -1.
			if(_mark < 0) 
				throw new IllegalStateException("child object serialization in not in progress");
			// Back-patches the length slot reserved at _mark with the bytes the child wrote. For
			// example, with _len 10 and pos 30 it stores 20, then moves _len to 30 and ends the
			// child.
			IOBuffer.putInt(_addr, _mark, pos - _len);
			_len = pos; 
			_mark = -1;
		}

		public long ensureCapacity(long addr, int len) {
			// Caches the possibly moved address so later putFrom calls write into the current
			// buffer.
			return _addr = _sizer.ensureCapacity(addr, len);
		}

	} // AlarmMessage.Serializer

	// CHECKSTYLE.ON: DesignForExtension

	public static final class Deserializer implements UtlPool.Item<Deserializer> {

		private final static MemoryStats _memstats = MemoryStats.getInstance();

		// flags
		private final static byte FLG_CREATED 			= 0x01; //$NON-NLS-1$
		private final static byte FLG_POOLED 			= 0x02; //$NON-NLS-1$
		private final static byte FLG_PRIVATE 			= 0x04; //$NON-NLS-1$
		private byte _flags = 0x00;

		private Deserializer setCreated() {
			_flags |= FLG_CREATED;
			return this;
		}

		private boolean isCreated() {
			return (_flags & FLG_CREATED) != 0;
		}

		private Deserializer clearCreated() {
			_flags &= ~(byte)FLG_CREATED;
			return this;
		}

		private Deserializer setPooled() {
			_flags |= FLG_POOLED;
			return this;
		}

		private boolean isPooled() {
			return (_flags & FLG_POOLED) != 0;
		}

		private Deserializer clearPooled() {
			_flags &= ~(byte)FLG_POOLED;
			return this;
		}

		private Deserializer setPrivate() {
			_flags |= FLG_PRIVATE;
			return this;
		}

		private boolean isPrivate() {
			return (_flags & FLG_PRIVATE) != 0;
		}

		private Deserializer clearPrivate() {
			_flags &= ~(byte)FLG_PRIVATE;
			return this;
		}
		/**
		 * Same pooled checkout as Serializer.create, with the same private and reuse rules.
		 */
		public static Deserializer create(boolean pvt)  {
			final Deserializer s = _entityDeserializerPool.get(null);
			if(pvt) {
				s.setPrivate();
			} else {
				s.clearPrivate();
				_memstats.onEntityDeserializerAllocated(AlarmMessage.class, MemoryStats.EntityType.Message, !s.isCreated());
			}
			return s.clearPooled();
		}
		public static Deserializer create() {
			return create(false);
		}

		private long _addr;
		private int _offset;
		private int _len;
		private boolean _stopped;
		private UtlPool<Deserializer> _pool;

		Deserializer() {
			setCreated();
		}

		public Deserializer init(long addr, int offset, int len) {
			_addr = addr;
			_offset = offset;
			_len = len;
			return this;
		}

		public Deserializer init(IOBuffer buffer, int offset, int len) {
			_addr = buffer.getNativeAddress();
			_offset = offset;
			_len = len;
			return this;
		}

		public boolean isInitialized() {
			return _addr != 0;
		}

		public int getSerializedLength() {
			if(!isInitialized()) 
				throw new IllegalStateException("not initialized");
			return _len;
		}

		public void getTo(IOBuffer buffer, int offset) {
			if(!isInitialized()) 
				throw new IllegalStateException("not initialized");
			int slen = getSerializedLength();
			if(buffer.getLength() - offset < slen)
				throw new IllegalArgumentException("not enough space in supplied buffer");
			buffer.putFrom(offset, _addr, _offset, slen);
		}

		public int getTo(long addr, int offset) {
			if(!isInitialized())
				throw new IllegalStateException("not initialized");
			int slen = getSerializedLength();
			IOBuffer.copy(_addr, _offset, addr, offset, slen);
			return slen;
		}

		/**
		 * Positions run from _offset up to _offset + _len. An empty range returns at once.
		 */
		public void run(Callback cb) {
			if(!isInitialized()) 
				throw new IllegalStateException("not initialized");
			final long addr = _addr;
			final int lim = _offset + _len;
			int pos = _offset;
			_stopped = false;
			// Walks the encoded fields until the end of the range or until stop() is called from a
			// callback. Each field starts with a 2-byte header, and the field id is the header
			// shifted right by 3.
			while(!_stopped && pos < lim) {
				int cid = IOBuffer.getShort(addr, pos) & 0xFFFF;
				int id = cid >>> 3;
				int flen;
				// the low bits of the field header give the value width; this type has no fields, so every field is skipped
				switch(cid & 0x7) {
				case 0:
					// Length-prefixed value: a 4-byte length follows the header. For example, a
					// stored length of 5 skips 2 + 4 + 5 = 11 bytes.
					flen = 4 + IOBuffer.getInt(addr, pos + 2);
					break;
				case 1:
					flen = 1;
					break;
				case 2:
					flen = 2;
					break;
				case 3:
					flen = 4;
					break;
				case 4:
					flen = 8;
					break;
				default:
					throw new IllegalStateException("corrupt field - #" + id);
				}
				// Moves past the header plus the value width.
				pos += 2 + flen;
			}
		}

		public void stop() {
			_stopped = true;
		}

		public Deserializer init() {
			return this;
		}

		public Deserializer setPool(UtlPool<Deserializer> pool) {
			_pool = pool;
			return this;
		}

		public UtlPool<Deserializer> getPool() {
			return _pool;
		}

		/**
		 * Returns the instance to its pool under the same rules as Serializer.dispose.
		 */
		final void dispose() {
			clearCreated();
			if(_pool != null) {
				setPooled();
				_pool.put(this);
				if (!isPrivate()) {
					_memstats.onEntityDeserializerDisposed(AlarmMessage.class, MemoryStats.EntityType.Message, true);
				}
			}
		}

		// callbacks
		static public interface Callback {
		}

		static public abstract class AbstractCallbackImpl implements Callback {
			// empty
		}

	} // AlarmMessage.Deserializer 

	// CHECKSTYLE.OFF: DesignForExtension

	public static final class Pojo implements UtlPool.Item<Pojo> {
		private final static MemoryStats _memstats = MemoryStats.getInstance();

		// flags
		private final static byte FLG_CREATED 			= 0x01;
		private final static byte FLG_POOLED 			= 0x02;
		private final static byte FLG_PRIVATE 			= 0x04;
		private final static byte FLG_ONLY_POJOS 		= 0x08;
		private byte _flags = 0x00;

		private Pojo setCreated() {
			_flags |= FLG_CREATED;
			return this;
		}

		private boolean isCreated() {
			return (_flags & FLG_CREATED) != 0;
		}

		private Pojo clearCreated() {
			_flags &= ~(byte)FLG_CREATED;
			return this;
		}

		private Pojo setPooled() {
			_flags |= FLG_POOLED;
			return this;
		}

		private boolean isPooled() {
			return (_flags & FLG_POOLED) != 0;
		}

		private Pojo clearPooled() {
			_flags &= ~(byte)FLG_POOLED;
			return this;
		}

		private Pojo setPrivate() {
			_flags |= FLG_PRIVATE;
			return this;
		}

		private boolean isPrivate() {
			return (_flags & FLG_PRIVATE) != 0;
		}

		private Pojo clearPrivate() {
			_flags &= ~(byte)FLG_PRIVATE;
			return this;
		}

		private Pojo setOnlyPojos() {
			_flags |= FLG_ONLY_POJOS;
			return this;
		}

		private boolean isOnlyPojos() {
			return (_flags & FLG_ONLY_POJOS) != 0;
		}

		private Pojo clearOnlyPojos() {
			_flags &= ~(byte)FLG_ONLY_POJOS;
			return this;
		}
		/**
		 * Same pooled checkout as the serializer and deserializer.
		 */
		public static Pojo create(boolean pvt) {
		    final Pojo p = _entityPojoPool.get(null);
		    if(pvt) {
		        p.setPrivate();
		    } else {
		        p.clearPrivate();
		        _memstats.onEntityPojoAllocated(AlarmMessage.class, MemoryStats.EntityType.Message, !p.isCreated());
		    }
		    return p.clearPooled();
		}
		public static Pojo create() {
		    return create(false);
		}

		/**
		 * Marks the pojo dirty and writable with no serialized length, so the next sync rebuilds
		 * the buffer from it.
		 */
		public void clear(boolean disposeMembers) {
		    _readonly = false;
		    _serializedLength = 0;
		    _dirty = true;
		}

		public void clear() {
			clear(_freeBackingStorageOnClear);
		}

		// attributes
		/** 
		 * Field bitmask
		 */
		private final long[] _fieldBitmask = new long[0];  

		// pools
		private UtlPool<Pojo> _pool;

		// backing serialized object
		private int _serializedLength;

		// reuse support
		private boolean _initialized;
		private boolean _readonly;
		private boolean _dirty;

		Pojo() {
			setCreated();
		}

		public void setAsReadOnly() {
			_readonly = true;
		}

		public boolean isInitialized() {
			return _initialized;
		}

		public void setInitialized() {
			_initialized = true;
		}

		public void clearDirty() {
			_dirty = false;
		}

		public void forceDirty() {
			_dirty = true;
		}

		public boolean isDirty() {
			return _dirty;
		}

		public int getSerializedLength() {
			return _serializedLength;
		}

		/**
		 * The serializer must be initialized. It writes no fields and returns the length the
		 * serializer has recorded.
		 */
		public int serialize(Serializer serializer) {
			if(!serializer.isInitialized())
				throw new IllegalArgumentException("serializer not initialized");
			return serializer.done();
		}

		/**
		 * Clears state first so nothing from an earlier read remains. The pojo counts as
		 * initialized only after the whole buffer has been walked.
		 */
		public void deserialize(Deserializer deserializer) {
			if(!deserializer.isInitialized())
				throw new IllegalArgumentException("deserializer not initialized");
			clear();
			{
				deserializer.run(_deserializationCallback);
			}
			_initialized = true;
		}

		private final DeserializationCallback _deserializationCallback = new DeserializationCallback();
		private final class DeserializationCallback implements Deserializer.Callback {
		}

		/**
		 * Unlike clear, this leaves the pojo clean and uninitialized, so the next pojo() call
		 * reloads it from the serialized buffer.
		 */
		public Pojo reset(boolean disposeMembers) {
		    clear(disposeMembers);
		    _dirty = false;
		    _initialized = false;
		    return this;
		}

		public Pojo reset() {
		    return reset(_conserveMemory);
		}

		public Pojo init() {
			return reset();
		}

		public Pojo setPool(UtlPool<Pojo> pool) {
			_pool = pool;
			return this;
		}

		public UtlPool<Pojo> getPool() {
			return _pool;
		}

		/**
		 * Returns the pojo to its pool under the same rules as Serializer.dispose.
		 */
		final void dispose() {
			clearCreated();
			if(_pool != null) {
				setPooled();
				_pool.put(this);
				if (!isPrivate()) {
					_memstats.onEntityPojoDisposed(AlarmMessage.class, MemoryStats.EntityType.Message, true);
				}
			}
		}
	} // AlarmMessage.Pojo

	/** 
	 * Map of extended IRogFieldReflector objects
	 */
	private static final HashMap<String, IRogFieldReflector<AlarmMessage, ?>> _fieldReflectors = new HashMap<String, IRogFieldReflector<AlarmMessage, ?>>(0);

	private final static boolean _conserveMemory = Config.conserveMemory();
	// A per-class setting takes priority, then the global setting, then the conserve-memory
	// default.
	private final static boolean _freeBackingStorageOnClear = 
		Config.getValue("nv.tuning.memory." + AlarmMessage.class.getName() + ".freeBackingStorageOnClear", //$NON-NLS-1$ //$NON-NLS-2$
				Config.getValue("nv.tuning.memory.freeBackingStorageOnClear", _conserveMemory)); //$NON-NLS-1$

	// data storage policy
	final private static AdmRuntime.DataStoragePolicy _storagePolicy = AdmRuntime.getDataStoragePolicyForMessages(AlarmMessage.class);

	// memory stats
	private final static MemoryStats _memstats = MemoryStats.getInstance();

	// metadata information
	final public static AlarmMessage[] EMPTY_ARRAY = new AlarmMessage[0];

	// pools and factories
	// CHECKSTYLE.OFF: JavadocVariable
	private static final class AlarmMessagePoolFactory implements UtlPool.Factory<AlarmMessage> {public final AlarmMessage createItem(Object arg) {AlarmMessagePoolFactoryItemCreateArgument args = (AlarmMessagePoolFactoryItemCreateArgument)arg;args.wasCreated = true;return new AlarmMessage(args.id);}public final AlarmMessage[] createItemArray(int size) {return new AlarmMessage[size];}}
	// Lets the pool caller learn whether the factory built a new entity or reused a pooled one.
	static final class AlarmMessagePoolFactoryItemCreateArgument {UUID id;boolean wasCreated;AlarmMessagePoolFactoryItemCreateArgument init(UUID id) {this.id = id;wasCreated = false;return this;}}
	// Evicted entities are fully cleared and reported as leaked.
	private static final class AlarmMessagePoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<AlarmMessage>  {public final void process(AlarmMessage data) {data.clear(false, true);_memstats.onEntityLeaked(AlarmMessage.class, MemoryStats.EntityType.Message);}}
	
	private static final AlarmMessagePoolFactory _alarmMessageFactory = new AlarmMessagePoolFactory();

	private static final class AlarmMessagePojoPoolFactory  implements UtlPool.Factory<AlarmMessage.Pojo> {public final AlarmMessage.Pojo createItem(Object arg) {return new AlarmMessage.Pojo();}public final AlarmMessage.Pojo[] createItemArray(int size) {return new AlarmMessage.Pojo[size];}}
	// Evicted pojos are cleared with members disposed, then reported as leaked.
	private static final class AlarmMessagePojoPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<AlarmMessage.Pojo>  {public final void process(AlarmMessage.Pojo data) {data.clear(true);_memstats.onEntityPojoLeaked(AlarmMessage.class, MemoryStats.EntityType.Message);}}
	
	private static final AlarmMessagePojoPoolFactory _alarmMessagePojoFactory = new AlarmMessagePojoPoolFactory();

	private static final class AlarmMessageSerializerPoolFactory implements UtlPool.Factory<AlarmMessage.Serializer> {public final AlarmMessage.Serializer createItem(Object arg) {return new AlarmMessage.Serializer();}public final AlarmMessage.Serializer[] createItemArray(int size) {return new AlarmMessage.Serializer[size];}}
	private static final class AlarmMessageSerializerPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<AlarmMessage.Serializer>  {public final void process(AlarmMessage.Serializer data) {_memstats.onEntitySerializerLeaked(AlarmMessage.class, MemoryStats.EntityType.Message);}}
	
	private static final AlarmMessageSerializerPoolFactory _alarmMessageSerializerFactory = new AlarmMessageSerializerPoolFactory();

	private static final class AlarmMessageDeserializerPoolFactory implements UtlPool.Factory<AlarmMessage.Deserializer> {public final AlarmMessage.Deserializer createItem(Object arg) {return new AlarmMessage.Deserializer();}public final AlarmMessage.Deserializer[] createItemArray(int size) {return new AlarmMessage.Deserializer[size];}}
	private static final class AlarmMessageDeserializerPoolEvictedItemReceiver implements UtlPool.EvictedItemReceiver<AlarmMessage.Deserializer>  {public final void process(AlarmMessage.Deserializer data) {_memstats.onEntityDeserializerLeaked(AlarmMessage.class, MemoryStats.EntityType.Message);}}
	
	private static final AlarmMessageDeserializerPoolFactory _alarmMessageDeserializerFactory = new AlarmMessageDeserializerPoolFactory();

	// CHECKSTYLE.ON: JavadocVariable
	final static UtlPool<AlarmMessage> _entityPool = 
		UtlPool.create("quark.entity", "AlarmMessageQuarkEntity.701.1", _alarmMessageFactory, AdmRuntime.configurePoolParams(AlarmMessage.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new AlarmMessagePoolEvictedItemReceiver()); //$NON-NLS-1$ //$NON-NLS-2$
	final static UtlPool<Pojo> _entityPojoPool = 
		UtlPool.create("quark.entity.pojo", "AlarmMessageQuarkEntityPojo.701.1", _alarmMessagePojoFactory, AdmRuntime.configurePoolParams(Pojo.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new AlarmMessagePojoPoolEvictedItemReceiver()); //$NON-NLS-1$ //$NON-NLS-2$
    final static UtlPool<Serializer> _entitySerializerPool = 
		UtlPool.create("quark.entity.serializer", "AlarmMessageQuarkEntitySerializer.701.1", _alarmMessageSerializerFactory, AdmRuntime.configurePoolParams(Serializer.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new AlarmMessageSerializerPoolEvictedItemReceiver()); //$NON-NLS-1$ //$NON-NLS-2$
    final static UtlPool<Deserializer> _entityDeserializerPool = 
		UtlPool.create("quark.entity.deserializer", "AlarmMessageQuarkEntityDeserializer.701.1", _alarmMessageDeserializerFactory, AdmRuntime.configurePoolParams(Deserializer.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new AlarmMessageDeserializerPoolEvictedItemReceiver()); //$NON-NLS-1$ //$NON-NLS-2$

	// attributes
	private UtlPool<AlarmMessage> _pool;
	private IOBuffer _serializedBuffer;
	private int _serializedBufferLength;

	// serialization helpers
	private Serializer _serializer;
	private Deserializer _deserializer;

	// cached pojo
	private Pojo _pojo;

	/**
	 * Default constructor
	 *
	 * WARNING: DO NOT USE.. use create() statics exclusively
	 */
	AlarmMessage(UUID id) {
		super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_AlarmMessage, id, false);
		setMessageReflector(this);
		setMessage((short)6, this);
		_memstats.onEntityAllocated(AlarmMessage.class, MemoryStats.EntityType.Message, false);
	}

	/**
	 * Creates a new entity instance, ready for use
	 * @return a new entity instance
	 */
	public static AlarmMessage create() {
		return MessageFactory.createAlarmMessage();
	}

	/**
	 * Creates a new entity instance, ready for use
	 * @return a new entity instance
	 */
	public static AlarmMessage create(UUID id) {
		return MessageFactory.createAlarmMessage(id);
	}

	/**
	 * Returns the item type id as an xstring
	 * @return the item type id as an xstring
	 */
	final static public XString getGlobalTypeString() {
		// Type ids are rendered in hex and joined with a dash, so 701 and 1 give "2bd-1".
		return XString.create(Integer.toHexString(701) + "-" + Integer.toHexString(1)); //$NON-NLS-1$
	}

	// CHECKSTYLE.OFF: DesignForExtension
	// data storage policy methods
	private IOBuffer serializedBuffer(int size) {
		int preCap = 0;
		final IOBuffer old = _serializedBuffer;
		if(old != null) 
			preCap = old.getCapacity();
		_serializedBuffer = IOBuffer.ensureCapacity(_serializedBuffer, size, false);
		final int postCap = _serializedBuffer.getCapacity(); 
		if(postCap > preCap) {
			if(old != null) 
				_memstats.onEntityDataDisposed(AlarmMessage.class, MemoryStats.EntityType.Message, preCap, true);
			_memstats.onEntityDataAllocated(AlarmMessage.class, MemoryStats.EntityType.Message, postCap);
		}
		return _serializedBuffer;
	}

	final public boolean hasSerializedBuffer() {
		return _serializedBuffer != null;
	}

	@JsonIgnore 
	final public IOBuffer getSerializedBuffer() {
		return _serializedBuffer;
	}

	@JsonIgnore 
	final public int getSerializedBufferCapacity() {
		return hasSerializedBuffer() ? _serializedBuffer.getLength() : 0;
	}
	
	final void setSerializedBufferLength(int l) {
		_serializedBufferLength = l;
	}

	@JsonIgnore 
	final public int getSerializedBufferLength() {
		return _serializedBufferLength;
	}

	// Reuses one cached serializer per entity. With enableSizer false, writes beyond the initial
	// capacity are not grown.
	public Serializer serializer(int minimumLength, boolean enableSizer) {
		if(_serializer == null) 
			_serializer = Serializer.create(); 
		serializedBuffer(minimumLength);
		if(enableSizer) 
			_serializer.setSizer(this);
		return _serializer.init(this); 
	}

	public Serializer serializer(int minimumLength) {
		return serializer(minimumLength, true);
	}

	public Serializer serializer() {
		return serializer(1024);
	}

	// MEMORY-BASED
	public long ensureCapacity(long addr, int len) {
		// Grows the backing buffer for a write of len bytes and returns the native address to
		// write to. The buffer may be replaced, so callers must use the returned address, not the
		// one they passed in.
		if(len <= _serializedBuffer.getLength()) 
			return addr;
		// If the capacity already covers len, only the length is extended.
		if(len <= _serializedBuffer.getCapacity()) 
			_serializedBuffer = IOBuffer.ensureCapacity(_serializedBuffer, len, true);
		else 
			_serializedBuffer = IOBuffer.ensureCapacity(_serializedBuffer, Math.max(len, _serializedBuffer.getCapacity() * 2), true);
		return _serializedBuffer.getNativeAddress();
	}

	// With create true, an empty buffer is made first. Otherwise a missing buffer is an error. The
	// deserializer covers only the recorded length, not the full capacity.
	public Deserializer deserializer(boolean create) {
		if(!hasSerializedBuffer() && create) 
			serializedBuffer(0);
		if(!hasSerializedBuffer())
			throw new IllegalStateException("no backing serialized buffer");
		if(_deserializer == null) 
			_deserializer = Deserializer.create();
		return _deserializer.init(_serializedBuffer, 0, _serializedBufferLength);
	}

	public Deserializer deserializer() {
		return deserializer(false);
	}

	public boolean hasPojo() {
		return _pojo != null && _pojo.isInitialized();
	}

	public boolean hasDirtyPojo() {
		return hasPojo() && _pojo.isDirty();
	}

	// The first pojo marks the entity dirty unless the policy keeps both forms. create true flags
	// pojo-only use and then sheds the serialized form.
	public Pojo pojo(boolean create) {
		if(_pojo == null) {
			if(_storagePolicy != AdmRuntime.DataStoragePolicy.SerializedAndPojo) 
				recordAsDirty();
			_pojo = Pojo.create();
		}
		if(create) 
			_pojo.setOnlyPojos();
		else 
			_pojo.clearOnlyPojos();
		// A new pojo is loaded from the buffer when one exists. It is then marked clean because it
		// matches the buffer.
		if(!_pojo.isInitialized()) {
			if(hasSerializedBuffer()) {
				_pojo.deserialize(deserializer());
				_pojo.clearDirty();
			} else 
				_pojo.setInitialized();
			// readOnly is inherited entity state, carried onto the pojo the first time it loads.
			if(readOnly) 
				_pojo.setAsReadOnly();
		}
		if(create)
			conserveMemory(AdmRuntime.DataStoragePolicy.OnlyPojo);
		return _pojo;
	}

	public Pojo pojo() {
		// Only the policies that may run without a serialized form create a pojo-only view by
		// default.
		return pojo(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo || _storagePolicy == AdmRuntime.DataStoragePolicy.SerializedOrPojo);
	}

	// Releases the buffer, reports its capacity to memory stats, and zeroes the length to match.
	public void disposeSerializedBuffer() {
		if(hasSerializedBuffer()) {
			final int cap = _serializedBuffer.getCapacity();
			_serializedBuffer.dispose();
			_memstats.onEntityDataDisposed(AlarmMessage.class, MemoryStats.EntityType.Message, cap, true);
			_serializedBuffer = null;
			_serializedBufferLength = 0;
		}
	}

	public void disposeSerializer() {
		if(_serializer != null) {
			_serializer.dispose();
			_serializer = null;
		} 
	}

	public void disposeDeserializer() {
		if(_deserializer != null) {
			_deserializer.dispose();
			_deserializer = null;
		} 
	}

	// With sync true, pojo changes are written to the buffer before the pojo is dropped.
	public void disposePojo(boolean sync) {
		if(sync) 
			sync();
		if(_pojo != null) {
			_pojo.dispose();
			_pojo = null;
		} 
	}

	public void disposePojo() {
		disposePojo(false);
	}

	final private void conserveMemory(AdmRuntime.DataStoragePolicy policy) {
		switch(policy) {
		// Writes pending pojo changes into the buffer before dropping the pojo, so no state is
		// lost.
		case OnlySerialized:
			sync();
			disposeSerializer();
			disposeDeserializer();
			disposePojo(false);
			break;
		case OnlyPojo:
			disposeSerializer();
			disposeDeserializer();
			// The pojo must hold the state before the buffer is freed. Forcing it dirty makes the
			// next sync rebuild the buffer.
			if(_pojo == null || !_pojo.isInitialized()) 
				pojo(false);
			disposeSerializedBuffer();
			_pojo.forceDirty();
			break;
		case SerializedOrPojo:
			disposeSerializer();
			disposeDeserializer();
			// The buffer is dropped only when an initialized pojo already holds the state.
			if(_pojo != null && _pojo.isInitialized()) {
				disposeSerializedBuffer();
				_pojo.forceDirty();
			}
			break;
		default:
			break;
		}
	}

	// extended drops the pojo and the buffer. Otherwise both are kept for reuse and only their
	// contents are reset.
	public void clear(boolean extended, boolean free) {
		if(_pojo != null) {
			if(extended) {
				_pojo.clear(free);
				disposePojo(false);
			} else 
				_pojo.reset(free);
		}
		if(extended) 
			disposeSerializedBuffer();
		else 
			_serializedBufferLength = 0;
		readOnly = false;
	}

	public void clear(boolean extended) { clear(extended, _freeBackingStorageOnClear); }

	public void clear() {
		clear(_conserveMemory, _freeBackingStorageOnClear);
	}

	// Same as clear. An extended reset also returns the cached serializer and deserializer to
	// their pools.
	public void reset(boolean extended, boolean free) {
		clear(extended, free);
		if(extended) {
			disposeSerializer();
			disposeDeserializer();
		}
	}

	public void reset(boolean extended) { reset(extended, _conserveMemory); }

	public void reset() {
		reset(_conserveMemory, _conserveMemory);
	}

	/**
	 * Serializes this object into JSON form
	 * @return the JSON form as a String object
	 */
	final public String serializeToRawJson() {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			MessageFactory.mapper.writeValue(baos, this);
			return new String(baos.toByteArray(), "utf-8");
		} catch(Exception e) {
			if(e instanceof RuntimeException)
				throw (RuntimeException)e;
			throw new RuntimeException(e);
		}
	}

	/**
	 * Serializes this object into a payload buffer, preparing it for transmission via the feed
	 *
	 * @param quarkBuffer the payload buffer to serialize into
	 * @return return the number of bytes serialized into the payload buffer
	 */
	final public int serializeTo(Serializer quarkBuffer) {
		// Brings the buffer up to date from any dirty pojo before the bytes are copied.
		sync();
		if(hasSerializedBuffer()) 
			quarkBuffer.putFrom(_serializedBuffer, 0, _serializedBufferLength);
		return _serializedBufferLength;
	}

	/**
	 * Initializes this object from a JSON representation
	 *
	 * @param json the JSON source
	 * @return returns this object
	 */
	final public AlarmMessage deserializeFromRawJson(String json) {
		try {
			MessageFactory.mapper.reader().withValueToUpdate(this).readValue(json);
			if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) 
				pojo(true);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * Initializes this object from the specified quark buffer
	 *
	 * @param deserializationBuffer the initialized deserializer to copy from
	 * @return returns this object
	 */
	final public AlarmMessage deserializeFrom(Deserializer deserializationBuffer) {
		if(!deserializationBuffer.isInitialized()) 
			throw new IllegalArgumentException("can only deserialize from an initialized deserializer");

		// Resets the pojo so stale pojo state cannot overwrite the new bytes on a later sync.
		if(_pojo != null)
			_pojo.reset();
		_serializedBufferLength = 0;

		if(deserializationBuffer != null) 
			deserializationBuffer.getTo(serializedBuffer(_serializedBufferLength = deserializationBuffer.getSerializedLength()), 0);

		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) 
			pojo(true);
		return this;
	}

	final public AlarmMessage deserializeFrom(AlarmMessage value) {
		return deserializeFrom(value.getSerializedBuffer(), 0, value.getSerializedBufferLength());
	}

	// Adopts the caller's buffer in place of a copy. The entity owns it afterwards, and any later
	// disposeSerializedBuffer disposes it.
	final public AlarmMessage wrap(IOBuffer buffer, int serializedLength) {
		if(_pojo != null)
			_pojo.reset();
		disposeSerializedBuffer();
		_serializedBuffer = buffer;
		_serializedBufferLength = serializedLength;
		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) 
			pojo(true);
		return this;
	}

	@Override
	final public void copyInto(AlarmMessage copy) {
		// The target is cleared first, and this entity syncs first, so the copy gets current bytes
		// and no leftover target state.
		copy.clear();
		sync();
		if(hasSerializedBuffer()) 
			copy.deserializeFrom(_serializedBuffer, 0, _serializedBufferLength);
		copyCopyableFieldsToCopy(copy);
		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) 
			pojo(true);
	}

	/**
	 * Syncs the backing Java POJO representation and the backing serialized buffer
	 * either by creating the serialized buffer from the POJO representation,
	 * or the other way round (POJO from buffer), depending on where canonical state is
	 * located
	 */
	public void sync() {
		// A dirty pojo is canonical and is re-encoded. Otherwise the buffer is canonical, and an
		// empty one is made if none exists.
		if(hasDirtyPojo()) {
			_serializedBufferLength = _pojo.serialize(serializer(_pojo.getSerializedLength(), false));
			_pojo.clearDirty();
		} else if(!hasSerializedBuffer()) {
			serializedBuffer(0);
		}
	}

	/**
	 * Returns a serialized representation as a byte array
	 * @return returns a serialized representation as a byte array
	 */
	public byte[] serializeToByteArray()  {
		sync();
		final byte[] array = new byte[_serializedBufferLength];
		serializeTo(array, 0);
		return array;
	}

	/**
	 * Serializes this object in the supplied buffer, beginning at the supplied offset
	 * @param value the buffer to serialize this object into
	 * @param offset where th write this object in the supplied buffer
	 * @return the size of the serialized form
	 */
	public int serializeTo(byte[] value, int offset) {
		sync();
		// The check covers offset to the end of the array. Zero length always passes.
		if(_serializedBufferLength > value.length - offset)
			throw new IllegalArgumentException("array too small");
		if(hasSerializedBuffer()) 
			_serializedBuffer.getTo(0, value, offset, _serializedBufferLength);
		return _serializedBufferLength;
	}

	/**
	 * Returns a serialized representation as a byte buffer
	 * @return returns a serialized representation as a byte buffer
	 */
	public ByteBuffer serializeToByteBuffer() {
		sync();
		final ByteBuffer buffer = ByteBuffer.allocate(_serializedBufferLength);
		serializeTo(buffer);
		return buffer;
	}

	/**
	 * Serializes this object in the supplied buffer, beginning at its current position
	 * @param value the buffer to serialize this object into
	 * @return the size of the serialized form
	 */
	public int serializeTo(ByteBuffer value) {
		sync();
		if(_serializedBufferLength > value.capacity() - value.position())
			throw new IllegalArgumentException("buffer too small");
		// The limit is set to the end of the written bytes, so a reader sees exactly this message.
		value.limit(value.position() + _serializedBufferLength);
		if(hasSerializedBuffer()) 
			_serializedBuffer.getTo(0, value, _serializedBufferLength);
		return _serializedBufferLength;
	}

	/**
	 * Returns a serialized representation as an IO buffer
	 * @param n currently ignored
	 * @return returns a serialized representation as an IO buffer
	 */
	public IOBuffer serializeToIOBuffer(boolean n) {
		sync();
		final IOBuffer buffer = IOBuffer.create(_serializedBufferLength);
		serializeTo(buffer, 0);
		return buffer;
	}

	/**
	 * Serializes this object in the supplied buffer
	 * @param value the buffer to serialize this object into
	 * @param offset where to write this object in the supplied buffer
	 * @return the size of the serialized form
	 */
	public int serializeTo(IOBuffer value, int offset) {
		sync();
		if(_serializedBufferLength > value.getLength() - offset)
			throw new IllegalArgumentException("buffer too small");
		if(hasSerializedBuffer()) 
			_serializedBuffer.getTo(0, value, offset, _serializedBufferLength);
		return _serializedBufferLength;
	}

	/**
	 * Serializes this object in the supplied elastic buffer
	 * @param buffer the buffer to serialize this object into
	 * @param offset where to write this object in the supplied buffer
	 * @return the size of the serialized form
	 */
	public int serializeTo(IOElasticBuffer buffer, int offset) {
		sync();
		buffer.setLength(offset + _serializedBufferLength);
		// Sizes the elastic buffer first, then writes at its backing offset plus the caller's
		// offset.
		return serializeTo(buffer.getBackingBufferUnsafe(), buffer.getOffset() + offset);
	}

	/**
	 * Serializes this object into a new packet ready for transmission
	 * via the feed
	 *
	 * @return a new PktPacket that can be used for transmission
	 */
	public PktPacket serializeToPacket() {
		final PktPacket packet = PktFactory.getInstance().createPacket(257);
		serializeTo(packet);  
		return packet;
	}

	public int serializeTo(PktPacket packet) {
		sync();
		if(hasSerializedBuffer()) 
			packet.getBody().deserialize(_serializedBuffer, 0, _serializedBufferLength);
		return _serializedBufferLength;
	}

	public int serializeTo(long value, int offset) {
		sync();
		if(hasSerializedBuffer()) 
			_serializedBuffer.getTo(0, value, offset, _serializedBufferLength);
		return _serializedBufferLength;
	}

	/**
	 * Loads a packet into this object
	 *
	 * @param packet the packet to load from
	 * @return returns this item
	 */
	@Override
	public AlarmMessage deserializeFromPacket(PktPacket packet) {
		return deserializeFrom(packet);
	}

	@Override
	public String serializeToJson() {
		return serializeToRawJson();
	}

	@Override
	public AlarmMessage deserializeFromByteArray(byte[] value) {
		return deserializeFrom(value, 0, value.length);
	}

	@Override
	public AlarmMessage deserializeFrom(byte[] value, int offset, int len) {
		if(_pojo != null)
			_pojo.reset();
		// A null source leaves the length at zero and allocates no buffer.
		_serializedBufferLength = value != null ? len : 0;
		if(value != null) 
			serializedBuffer(len).putFrom(0, value, offset, len);
		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) 
			pojo(true);
		return this;
	}

	@Override
	public AlarmMessage deserializeFromByteBuffer(ByteBuffer value) {
		return deserializeFrom(value);
	}

	@Override
	public AlarmMessage deserializeFrom(ByteBuffer value) {
		if(_pojo != null) 
			_pojo.reset();
		// Reads the remaining bytes starting at the buffer's current position.
		_serializedBufferLength = value != null ? value.remaining() : 0;
		if(value != null) 
			serializedBuffer(_serializedBufferLength).putFrom(0, value, value.position(), _serializedBufferLength);
		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo)
			pojo(true);
		return this;
	}

	@Override
	public AlarmMessage deserializeFrom(IOBuffer value, int offset, int len) {
		if(_pojo != null)
			_pojo.reset();
		_serializedBufferLength = value != null ? len : 0;
		if(value != null)
			serializedBuffer(len).putFrom(0, value, offset, len);
		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo)
			pojo(true);
		return this;
	}

	@Override
	public AlarmMessage deserializeFrom(IOElasticBuffer value, int offset, int len) {
		return deserializeFrom(value.getBackingBufferUnsafe(), value.getOffset() + offset, len);
	}

	@Override
	public AlarmMessage deserializeFrom(PktPacket packet) {
		try {
			final IOElasticBuffer data = packet.getBody().getBuffer();
			return deserializeFrom(data, 0, data.getLength());
		} catch(Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The packet is always disposed, even when reading fails, so callers must not use it
			// afterwards.
			packet.dispose();
		}
	}

	@Override
	public AlarmMessage deserializeFrom(long value, int offset, int len) {
		if(_pojo != null) 
			_pojo.reset();
		// There is no null check for a raw address. The caller must supply a valid address and
		// range.
		_serializedBufferLength = len;
		serializedBuffer(len).putFrom(0, value, offset, len);
		if(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo)
			pojo(true);
		return this;
	}

	@Override
	public AlarmMessage deserializeFromJson(String value) {
		return deserializeFromRawJson(value);
	}

	/**
	 * @return always false
	 */
	final protected boolean isPooled() {
		return false;
	}

	/**
	 * @return returns a deep copy of this item
	 */
	@Override
	public AlarmMessage copy() {
		AlarmMessage cpy = create();
		copyInto(cpy);
		return cpy;
	}

	public boolean needsSync() {
		return false;
	}

	/**
	 * Returns whether the supplied field name is a valid field name of this
	 * object
	 *
	 * @param msg
	 *            the message context to resolve names against
	 * @param name
	 *            the name of the field to validate
	 * @return true if the field exists, false otherwise
	 */
	public boolean fieldExists(Object msg, String name) {
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		return _fieldReflectors.containsKey(name) || UtlReflection.hasPath(msg, name);
	}

	/**
	 * Returns whether the supplied field name is able to be reflected via a reflector
	 *
	 * @param msg
	 *            the message context to resolve names against
	 * @param name
	 *            the complete name of the field to validate
	 * @return true if the field can be reflected via a reflector, false otherwise
	 */
	public boolean isFieldReflectable(Object msg, String name) {
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		if(_fieldReflectors.containsKey(name))
			return true;
		final Class<?> c = UtlReflection.getUnwrappedReturnType(msg.getClass(), name);
		if(c == null || c.isArray())
			return false;
		if(c.isEnum() || c.isPrimitive())
			return true;
		// Non-primitive types are reflectable only when they are Date, Currency, String or an
		// XString type.
		if(c != Date.class && c != Currency.class && c != String.class && !XString.class.isAssignableFrom(c))
			return false;
		return true;
	}

	/**
	 * Returns the value for the field with the supplied name on the supplied object
	 *
	 * @param msg
	 *            the message context to resolve names against
	 * @param name
	 *            the complete name of the field to resolve
	 * @return the string representation of the field value or null if no such field exists
	 */
	public String getFieldValueAsString(Object msg, String name) {
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		return getFieldValueAsString(msg, name.split("\\."));
	}

	public String getFieldValueAsString(Object msg, String[] pieces) {
		if(pieces == null || pieces.length == 0)
			throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
		// Single names resolve only through registered reflectors, which never go through property
		// reflection. Dotted paths use property reflection instead.
		if(pieces.length == 1) {
			final IRogFieldReflector<AlarmMessage, ?> reflector = _fieldReflectors.get(pieces[0]);
			if(reflector != null) {
				final Object val = reflector.getValue(this);
				return val != null ? val.toString() : null;
			}
			return null;
		} else {
			final Object object = UtlReflection.getProperty(this, 0, pieces);
			return object == null ? null : String.valueOf(object);
		}
	}

	/**
	 * Returns the raw XString value for the field with the supplied name on the supplied object
	 * @return the XString version of the field with the supplied name on the supplied object
	 * @param msg
	 *            the message context to resolve names against
	 * @param name
	 *            the complete name of the field to resolve
	 */
	public XString getFieldValueAsRawString(Object msg, String name) {
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		return getFieldValueAsRawString(msg, name.split("\\."));
	}

	/**
	 * Returns the raw XString value for the field with the supplied name on the supplied object
	 * @return the XString version of the field with the supplied name on the supplied object
	 * @param msg
	 *            the message context to resolve names against
	 * @param pieces
	 *            the pieces of the name of a nested field to resolve
	 */
	public XString getFieldValueAsRawString(Object msg, String[] pieces) {
		if(pieces == null || pieces.length == 0)
			throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
		if(pieces.length == 1) {
			final IRogFieldReflector<AlarmMessage, ?> reflector = _fieldReflectors.get(pieces[0]);
			if(reflector != null) {
				final Object val = reflector.getValue(this);
				return val != null ? XString.create(val.toString()) : null;
			}
			return null;
		} else {
			final Object object = UtlReflection.getProperty(this, 0, pieces);
			return object == null ? null : XString.create(object.toString());
		}
	}

	/**
	 * Appends the string value representation of the field reference by the supplied name
	 * to the target XString char buffer
	 * @param name of the field to resolve
	 * @param target the target XString buffer to append to
	 * @return true of the field value was appended to the supplied target
	 */
	public boolean appendFieldValueTo(Object msg, String name, XString target) {
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		return appendFieldValueTo(msg, name.split("\\."), target);
	}

	/**
	 * Appends the string value representation of the field reference by the supplied name
	 * to the target XString char buffer
	 * @param pieces of a nested field name to resolve
	 * @param target the target XString buffer to append to
	 * @return true of the field value was appended to the supplied target
	 */
	public boolean appendFieldValueTo(Object msg, String[] pieces, XString target) {
		if(pieces == null || pieces.length == 0)
			throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
		if(pieces.length == 1) {
			final IRogFieldReflector<AlarmMessage, ?> reflector = _fieldReflectors.get(pieces[0]);
			if(reflector != null) 
				return reflector.appendValueTo(this, target);
			return false;
		} else {
			final Object object = UtlReflection.getProperty(this, 0, pieces);
			if (object == null)
				return false;
			target.append(object.toString());
			return true;
		}
	}

	final public IStoreObject.EncodingType getContentEncodingType() {
		return IStoreObject.EncodingType.Quark;
	}

	/**
	 * Returns a serialized representation of this object
	 * @return a serialized representation of this object
	 */
	public PktPacket serialize() {
		return serializeToPacket();
	}

	/**
	 * Loads a packet into this object
	 *
	 * @param packet the packet to load from
	 * @return returns this item
	 */
	@Override
	public AlarmMessage deserialize(PktPacket packet) {
		return deserializeFromPacket(packet);
	}

	public IStoreObject setFieldValue(int fieldId, Object value) {
		return this;
	}

	final protected void visitFields(RogGraphVisitor visitor) {

	}

	@Override
	public void setAsReadOnly() {
		super.setAsReadOnly();
		if(_pojo != null)
			_pojo.setAsReadOnly();
	}

	public void saveMemory() {
		// SerializedAndPojo is reduced to serialized-only, since its shedding step would otherwise
		// do nothing.
		conserveMemory(_storagePolicy == AdmRuntime.DataStoragePolicy.SerializedAndPojo ? AdmRuntime.DataStoragePolicy.OnlySerialized : _storagePolicy);
	}

	/**
	 * Disposes of this instance
	 * @return 0 if this item is no longer in use
	 */
	public int dispose(boolean free) {
		// A positive count means other references remain. Only the call that reaches zero recycles
		// the entity. A negative count with a pool is a double dispose.
		int count = super.dispose();
		if(count < 0 && _pool != null) 
			throw new IllegalStateException("attempt to dispose an already disposed entity");
		if(count == 0) {
			// free also releases the buffer and pojo before the entity returns to its pool.
			if(free)
				clear(_conserveMemory, true);
			if(_pool != null) {
				_pool.put(this);
				_memstats.onEntityDisposed(AlarmMessage.class, MemoryStats.EntityType.Message, true);
			}
		}
		return count;
	}

	@Override
	public int dispose() {
		return dispose(false);
	}

	@Override
	public void undispose(UUID id) {
		super.undispose(id);
		_memstats.onEntityAllocated(AlarmMessage.class, MemoryStats.EntityType.Message, true);
	}

	public static <T> IRogFieldReflector<AlarmMessage, T> getFieldReflector(String name) {
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		return getFieldReflector(name.split("\\."));
	}

	public static <T> IRogFieldReflector<AlarmMessage, T> getFieldReflector(String[] pieces) {
		if(pieces == null || pieces.length == 0)
			throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
		// Only top-level names have reflectors.
		if(pieces.length != 1) 
			throw new IllegalArgumentException("fetching of reflectable field accessors for nested fields is currently not supported");
		return (IRogFieldReflector<AlarmMessage, T>)_fieldReflectors.get(pieces[0]);
	}

	public Object getQueryFieldValue(String field) {
		if(field == null)
			throw new IllegalArgumentException("name cannot be null");
		final IRogFieldReflector<AlarmMessage, ?> reflector = _fieldReflectors.get(field);
		if(reflector != null)
			return reflector.getValue(this);
		return null;
	}

	public AlarmMessage init() {
		reset();
		return this;
	}

	public AlarmMessage setPool(UtlPool<AlarmMessage> pool) {
		_pool = pool;
		return this;
	}

	public UtlPool<AlarmMessage> getPool() {
		return _pool;
	}

	/**
	 * Serializes this object to a JSON string
	 * @param annotated specifies whether annotations are being used
	 * @param annotatedName the name to put in the metadata section of the output
	 * @param payloadName the name of the payload section in the output
	 * @return a json string representation of this object
	 */

	public String toJsonString(boolean annotated, String annotatedName, String payloadName) {
		final ObjectMapper mapper = new ObjectMapper();
		boolean indent = Config.getValue("nv.indent.json", false);
		// Auto-detection is off, so only annotated members are written.
		mapper.configure(MapperFeature.USE_ANNOTATIONS, true)
		.configure(MapperFeature.AUTO_DETECT_GETTERS, false)
		.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
		.configure(MapperFeature.AUTO_DETECT_FIELDS, false)
		.configure(MapperFeature.AUTO_DETECT_SETTERS, false)
		.configure(MapperFeature.AUTO_DETECT_CREATORS, false)
		.configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
		.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
		.configure(SerializationFeature.INDENT_OUTPUT, indent);   
		// Dates are written in GMT with millisecond precision, for example 20240101-09:30:00.000.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		mapper.setDateFormat(dateFormat);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Wraps the output as {"metadata": ..., "data": ...} by default. Other section names
			// can be passed in.
			if(annotated) {
				final StringBuffer sb = new StringBuffer();
				sb.append("{\"").append(annotatedName == null ? "metadata" : annotatedName).append("\":");
				sb.append(metadataToJsonString()).append(",");
				sb.append(indent ? "\n" : " ");
				sb.append("\"").append(payloadName == null ? "data" : payloadName).append("\":");
				sb.append(indent ? "\n" : " ");
				baos.write(sb.toString().getBytes("utf-8"));
			}
			mapper.writeValue(baos, this);
			// Closes the wrapper object opened above.
			if(annotated)
				baos.write((indent ? "\n}" : "}").getBytes("utf-8"));
			return new String(baos.toByteArray(), "utf-8");
		} catch(Exception e) {
			if(e instanceof RuntimeException)
				throw (RuntimeException)e;
			throw new RuntimeException(e);
		}
	}

	/**
	 * Serializes this object to a JSON string
	 * @return a json string representation of this object
	 */
	final public String toJsonString() {
		return toJsonString(false, null, null);
	}

	/**
	 * Returns a String representation for this object.
	 * @return a String representation for this object.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(super.toString()).append(" {");
		builder.append("}");
		return builder.toString();
	}
}
