/*
 * Builds every entity and collection of this state model, and rebuilds them from stored packets.
 * The four collection types are made with new and an explicit UUID. The seven single-entity types
 * come from a static per-type entity pool, using a thread-local argument, and are undisposed when
 * the pool reports the instance was not newly created. create(short, UUID, EncodingType,
 * PktPacket) maps a type id to the matching factory method and hands the packet to that object's
 * deserialize. The message-view methods recognize no message ids, so each of their calls throws.
 */
package com.nv.datafye.ohlc.live.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;

@AdmGenerated(encoding = "quark", buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)", admVersion = "nvx-rumi-adm v4.0 (build 525)", compatLevel="5.0.0", date = "3/15/24, 10:15 AM")
public final class  StateFactory implements com.neeve.ods.IStoreObjectFactory,
        				                      com.neeve.sma.MessageViewFactory {
    /**
     * Object factory id returned by getOfid and passed, with VFID, to the Symbols constructor's
     * superclass call.
     */
    public static final short OFID = -700;  
    /**
     * View factory id returned by getVfid.
     */
    public static final short VFID = 0;
    /**
     * Set to OFID, so the type-factory id and the object-factory id are the same number, -700.
     */
    public static final short TFID = OFID;

    public static final short ID_HistoricalSecondOHLCs = 101;
    public static final short ID_Repository = 1;
    public static final short ID_CurrentMinuteOHLC = 5;
    public static final short ID_HistoricalHourOHLCs = 103;
    public static final short ID_HistoricalOHLC = 8;
    public static final short ID_HistoricalMinuteOHLCs = 102;
    public static final short ID_Symbol = 2;
    public static final short ID_Symbols = 100;
    public static final short ID_CurrentDayAggregates = 7;
    public static final short ID_CurrentHourOHLC = 6;
    public static final short ID_CurrentOHLCFields = 3;
    public static final short ID_CurrentSecondOHLC = 4;

    /**
     * Shared, package-visible Jackson mapper. Every auto-detect feature is off, so only annotated
     * properties are read or written. Unknown JSON properties are ignored and unknown enum names
     * become null instead of failing. INDENT_OUTPUT follows the nv.indent.json config value,
     * default false, read once when the class loads, so a later change to that setting does not
     * reach this mapper.
     */
    static final com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper().configure(
            com.fasterxml.jackson.databind.MapperFeature.USE_ANNOTATIONS, true).configure(
            com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_GETTERS, false).configure(
            com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_IS_GETTERS, false).configure(
            com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_FIELDS, false).configure(
            com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_SETTERS, false).configure(
            com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_CREATORS, false).configure(
            com.fasterxml.jackson.databind.MapperFeature.USE_GETTERS_AS_SETTERS, true).configure(
            com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(
            com.fasterxml.jackson.databind.DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true).configure(
            com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false).configure(
            com.fasterxml.jackson.databind.SerializationFeature.INDENT_OUTPUT, com.neeve.config.Config.getValue("nv.indent.json", false));

    /**
     * The properties argument is not read; each call returns a new factory, and since every field
     * of the class is static the instances carry no state of their own.
     */
    public final static StateFactory create(java.util.Properties props) {
        return new StateFactory();
    }

    /*
     *               Entity provider methods
     */
    public final static HistoricalSecondOHLCs createHistoricalSecondOHLCs(com.eaio.uuid.UUID oid) {
        // Collection types bypass any pool: each call allocates a new object carrying the given
        // oid.
        return new HistoricalSecondOHLCs(oid);
    }

    public final static HistoricalSecondOHLCs createHistoricalSecondOHLCs() {
        // The no-arg form supplies a fresh UUID up front, unlike the pooled entities, which pass
        // null and call ensureOId afterwards.
        return createHistoricalSecondOHLCs(new com.eaio.uuid.UUID());
    }

    public final static Repository createRepository(com.eaio.uuid.UUID oid) {
        // The argument object belongs to the current thread and is reused on every call, so
        // init(oid) resets it before each pool get instead of allocating a new one; two threads
        // never share one.
        final Repository.RepositoryPoolFactoryItemCreateArgument arg = _repositoryPoolGetArgument.get();
        // The pool is a static on Repository, so every caller on every thread draws from the same
        // pool; the initialized argument carries the requested oid into the get.
        Repository result = Repository._entityPool.get(arg.init(oid));
        // A false wasCreated after the get is the only path that calls undispose(oid), which hands
        // the requested oid to the returned instance before it leaves this method.
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static Repository createRepository() {
        // Passes a null oid to the pooled path, then calls ensureOId on the result, so the caller
        // gets an instance without choosing its id.
        Repository result = createRepository(null);
        result.ensureOId();
        return result;
    }

    public final static Repository createRepositoryFromJson(java.lang.String json) {
        // Takes a fresh pooled Repository from the no-arg create and fills it from the JSON text,
        // returning what deserializeFromJson returns; the raw variant differs only in calling
        // deserializeFromRawJson.
        return createRepository().deserializeFromJson(json);
    }
    public final static Repository createRepositoryFromRawJson(java.lang.String json) {
        return createRepository().deserializeFromRawJson(json);
    }

    /**
     * Same pool, undispose and ensureOId pattern as createRepository, using CurrentMinuteOHLC's
     * own pool and thread-local argument.
     */
    public final static CurrentMinuteOHLC createCurrentMinuteOHLC(com.eaio.uuid.UUID oid) {
        final CurrentMinuteOHLC.CurrentMinuteOHLCPoolFactoryItemCreateArgument arg = _currentMinuteOHLCPoolGetArgument.get();
        CurrentMinuteOHLC result = CurrentMinuteOHLC._entityPool.get(arg.init(oid));
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static CurrentMinuteOHLC createCurrentMinuteOHLC() {
        CurrentMinuteOHLC result = createCurrentMinuteOHLC(null);
        result.ensureOId();
        return result;
    }

    public final static CurrentMinuteOHLC createCurrentMinuteOHLCFromJson(java.lang.String json) {
        return createCurrentMinuteOHLC().deserializeFromJson(json);
    }
    public final static CurrentMinuteOHLC createCurrentMinuteOHLCFromRawJson(java.lang.String json) {
        return createCurrentMinuteOHLC().deserializeFromRawJson(json);
    }

    /**
     * Plain allocation like the other collection factories; no pool or thread-local is involved.
     */
    public final static HistoricalHourOHLCs createHistoricalHourOHLCs(com.eaio.uuid.UUID oid) {
        return new HistoricalHourOHLCs(oid);
    }

    public final static HistoricalHourOHLCs createHistoricalHourOHLCs() {
        return createHistoricalHourOHLCs(new com.eaio.uuid.UUID());
    }

    /**
     * Pooled like createRepository, through HistoricalOHLC's pool and its own thread-local
     * argument.
     */
    public final static HistoricalOHLC createHistoricalOHLC(com.eaio.uuid.UUID oid) {
        final HistoricalOHLC.HistoricalOHLCPoolFactoryItemCreateArgument arg = _historicalOHLCPoolGetArgument.get();
        HistoricalOHLC result = HistoricalOHLC._entityPool.get(arg.init(oid));
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static HistoricalOHLC createHistoricalOHLC() {
        HistoricalOHLC result = createHistoricalOHLC(null);
        result.ensureOId();
        return result;
    }

    public final static HistoricalOHLC createHistoricalOHLCFromJson(java.lang.String json) {
        return createHistoricalOHLC().deserializeFromJson(json);
    }
    public final static HistoricalOHLC createHistoricalOHLCFromRawJson(java.lang.String json) {
        return createHistoricalOHLC().deserializeFromRawJson(json);
    }

    public final static HistoricalMinuteOHLCs createHistoricalMinuteOHLCs(com.eaio.uuid.UUID oid) {
        return new HistoricalMinuteOHLCs(oid);
    }

    public final static HistoricalMinuteOHLCs createHistoricalMinuteOHLCs() {
        return createHistoricalMinuteOHLCs(new com.eaio.uuid.UUID());
    }

    /**
     * Pooled like createRepository; Symbols.create is not involved, since Symbol and Symbols take
     * different paths here.
     */
    public final static Symbol createSymbol(com.eaio.uuid.UUID oid) {
        final Symbol.SymbolPoolFactoryItemCreateArgument arg = _symbolPoolGetArgument.get();
        Symbol result = Symbol._entityPool.get(arg.init(oid));
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static Symbol createSymbol() {
        Symbol result = createSymbol(null);
        result.ensureOId();
        return result;
    }

    public final static Symbol createSymbolFromJson(java.lang.String json) {
        return createSymbol().deserializeFromJson(json);
    }
    public final static Symbol createSymbolFromRawJson(java.lang.String json) {
        return createSymbol().deserializeFromRawJson(json);
    }

    /**
     * Called by Symbols.create through the no-arg overload and by the ID_Symbols case of
     * create(short, ...).
     */
    public final static Symbols createSymbols(com.eaio.uuid.UUID oid) {
        return new Symbols(oid);
    }

    public final static Symbols createSymbols() {
        return createSymbols(new com.eaio.uuid.UUID());
    }

    /**
     * Pooled like createRepository, through CurrentDayAggregates' pool and thread-local argument.
     */
    public final static CurrentDayAggregates createCurrentDayAggregates(com.eaio.uuid.UUID oid) {
        final CurrentDayAggregates.CurrentDayAggregatesPoolFactoryItemCreateArgument arg = _currentDayAggregatesPoolGetArgument.get();
        CurrentDayAggregates result = CurrentDayAggregates._entityPool.get(arg.init(oid));
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static CurrentDayAggregates createCurrentDayAggregates() {
        CurrentDayAggregates result = createCurrentDayAggregates(null);
        result.ensureOId();
        return result;
    }

    public final static CurrentDayAggregates createCurrentDayAggregatesFromJson(java.lang.String json) {
        return createCurrentDayAggregates().deserializeFromJson(json);
    }
    public final static CurrentDayAggregates createCurrentDayAggregatesFromRawJson(java.lang.String json) {
        return createCurrentDayAggregates().deserializeFromRawJson(json);
    }

    public final static CurrentHourOHLC createCurrentHourOHLC(com.eaio.uuid.UUID oid) {
        final CurrentHourOHLC.CurrentHourOHLCPoolFactoryItemCreateArgument arg = _currentHourOHLCPoolGetArgument.get();
        CurrentHourOHLC result = CurrentHourOHLC._entityPool.get(arg.init(oid));
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static CurrentHourOHLC createCurrentHourOHLC() {
        CurrentHourOHLC result = createCurrentHourOHLC(null);
        result.ensureOId();
        return result;
    }

    public final static CurrentHourOHLC createCurrentHourOHLCFromJson(java.lang.String json) {
        return createCurrentHourOHLC().deserializeFromJson(json);
    }
    public final static CurrentHourOHLC createCurrentHourOHLCFromRawJson(java.lang.String json) {
        return createCurrentHourOHLC().deserializeFromRawJson(json);
    }

    /**
     * Last of the seven pooled factories; each has a matching thread-local argument at the end of
     * the class.
     */
    public final static CurrentSecondOHLC createCurrentSecondOHLC(com.eaio.uuid.UUID oid) {
        final CurrentSecondOHLC.CurrentSecondOHLCPoolFactoryItemCreateArgument arg = _currentSecondOHLCPoolGetArgument.get();
        CurrentSecondOHLC result = CurrentSecondOHLC._entityPool.get(arg.init(oid));
        if (!arg.wasCreated) {
            result.undispose(oid);
        }
        return result;
    }

    public final static CurrentSecondOHLC createCurrentSecondOHLC() {
        CurrentSecondOHLC result = createCurrentSecondOHLC(null);
        result.ensureOId();
        return result;
    }

    public final static CurrentSecondOHLC createCurrentSecondOHLCFromJson(java.lang.String json) {
        return createCurrentSecondOHLC().deserializeFromJson(json);
    }
    public final static CurrentSecondOHLC createCurrentSecondOHLCFromRawJson(java.lang.String json) {
        return createCurrentSecondOHLC().deserializeFromRawJson(json);
    }

    /*
     *               IStoreObjectFactory implementation
     */
    @Override
    public final short getOfid() {
        return OFID;
    }

    /**
     * Rebuilds a persisted or replicated object from its packet; the object type is matched against
     * the ID_ constants.
     */
    @Override
    public final IStoreObject create(short objectType, com.eaio.uuid.UUID id, IStoreObject.EncodingType encType, final PktPacket serializedForm) {
        // Checked exceptions from a deserialize call are wrapped in a RuntimeException by the
        // catch below; runtime exceptions, including the unknown-type errors thrown here, pass
        // through unchanged.
        try {
            // Only Quark encoding is handled; any other EncodingType reaches the outer default and
            // throws with the encoding in the message.
            switch (encType) {
            case Quark: {
                // Each case builds the object with the given id through the factory methods above,
                // so a pooled type may return a reused instance, then loads the packet into it.
                // Example: objectType 101 with Quark encoding runs
                // createHistoricalSecondOHLCs(id).deserialize(serializedForm).
                switch(objectType) {
                    case ID_HistoricalSecondOHLCs: {
                        return createHistoricalSecondOHLCs(id).deserialize(serializedForm);
                    }
                    case ID_Repository: {
                        return createRepository(id).deserialize(serializedForm);
                    }
                    case ID_CurrentMinuteOHLC: {
                        return createCurrentMinuteOHLC(id).deserialize(serializedForm);
                    }
                    case ID_HistoricalHourOHLCs: {
                        return createHistoricalHourOHLCs(id).deserialize(serializedForm);
                    }
                    case ID_HistoricalOHLC: {
                        return createHistoricalOHLC(id).deserialize(serializedForm);
                    }
                    case ID_HistoricalMinuteOHLCs: {
                        return createHistoricalMinuteOHLCs(id).deserialize(serializedForm);
                    }
                    case ID_Symbol: {
                        return createSymbol(id).deserialize(serializedForm);
                    }
                    case ID_Symbols: {
                        return createSymbols(id).deserialize(serializedForm);
                    }
                    case ID_CurrentDayAggregates: {
                        return createCurrentDayAggregates(id).deserialize(serializedForm);
                    }
                    case ID_CurrentHourOHLC: {
                        return createCurrentHourOHLC(id).deserialize(serializedForm);
                    }
                    case ID_CurrentSecondOHLC: {
                        return createCurrentSecondOHLC(id).deserialize(serializedForm);
                    }
                    // ID_CurrentOHLCFields (3) has no case, so type 3 and any undeclared id land
                    // here and throw with the id in the message.
                    default: {
                        throw new RuntimeException("unknown object type: " + objectType);
                    }
                }
            }
            // Every branch of the inner switch returns or throws, so the Quark case never falls
            // through into this default.
            default:
                throw new RuntimeException("unknown encoding type: " + encType);
            }
        } catch (Exception ex) {
            // Rethrowing a RuntimeException as it is keeps its original type and message instead
            // of nesting it inside another.
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }

    /*
     *                MessageViewFactory implementation
     */

    @Override
    public final short getVfid() {
        return VFID;
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    @Override
    public final com.neeve.sma.MessageView create(short voId) {
        // The switch has only a default, so every voId throws; the catch then rethrows that
        // RuntimeException unchanged.
        try {
            switch (voId) {
            default: throw new RuntimeException("unknown messsage type: " + voId);
            }
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    @Override
    public final com.neeve.sma.MessageView wrap(short voId, int encoding, Object serializedForm) {
        try {
            // Only encoding 6 is recognized. For it, the serialized form is tested in turn against
            // IONativePacket, IOBufferPacket, PktPacket, byte[] and ByteBuffer, and each matching
            // branch's switch holds only a default, so every call throws. Example: encoding 6 with
            // a byte[] throws "unknown object type", while a String form throws the
            // unsupported-form error naming java.lang.String.
            switch(encoding) {
            // XBUF encoding
            case 6: {
                if (serializedForm instanceof com.neeve.io.IONativePacket) {
                    switch (voId) {
                    default: throw new RuntimeException("unknown message type: " + voId);
                    }
                } else if (serializedForm instanceof com.neeve.io.IOBufferPacket) {
                    switch (voId) {
                    default: throw new RuntimeException("unknown message type: " + voId);
                    }
                } else if (serializedForm instanceof com.neeve.pkt.PktPacket) {
                    switch (voId) {
                    default: throw new RuntimeException("unknown message type: " + voId);
                    }
                } else if (serializedForm instanceof byte[]) {
                    switch (voId) {
                    default: throw new RuntimeException("unknown object type: " + voId);
                    }
                } else if (serializedForm instanceof java.nio.ByteBuffer) {
                    switch (voId) {
                    default: throw new RuntimeException("unknown object type: " + voId);
                    }
                } else {
                    throw new RuntimeException("unsupported serialized form '" + serializedForm.getClass().getName() + "' for XBUF encoded message");
                }
            }
            default: throw new RuntimeException("unknown encoding type: " + encoding);
            }
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    /*
     *   Per-thread pool get arguments
     */
    private final static ThreadLocal<Repository.RepositoryPoolFactoryItemCreateArgument> _repositoryPoolGetArgument = new ThreadLocal<Repository.RepositoryPoolFactoryItemCreateArgument>() {
        // initialValue runs once per thread on its first get, giving each thread its own argument
        // object for the Repository pool; the thread-locals below follow the same pattern for
        // their own types.
        protected final Repository.RepositoryPoolFactoryItemCreateArgument initialValue() {
            return new Repository.RepositoryPoolFactoryItemCreateArgument();
        }
    };

    private final static ThreadLocal<CurrentMinuteOHLC.CurrentMinuteOHLCPoolFactoryItemCreateArgument> _currentMinuteOHLCPoolGetArgument = new ThreadLocal<CurrentMinuteOHLC.CurrentMinuteOHLCPoolFactoryItemCreateArgument>() {
        protected final CurrentMinuteOHLC.CurrentMinuteOHLCPoolFactoryItemCreateArgument initialValue() {
            return new CurrentMinuteOHLC.CurrentMinuteOHLCPoolFactoryItemCreateArgument();
        }
    };

    private final static ThreadLocal<HistoricalOHLC.HistoricalOHLCPoolFactoryItemCreateArgument> _historicalOHLCPoolGetArgument = new ThreadLocal<HistoricalOHLC.HistoricalOHLCPoolFactoryItemCreateArgument>() {
        protected final HistoricalOHLC.HistoricalOHLCPoolFactoryItemCreateArgument initialValue() {
            return new HistoricalOHLC.HistoricalOHLCPoolFactoryItemCreateArgument();
        }
    };

    private final static ThreadLocal<Symbol.SymbolPoolFactoryItemCreateArgument> _symbolPoolGetArgument = new ThreadLocal<Symbol.SymbolPoolFactoryItemCreateArgument>() {
        protected final Symbol.SymbolPoolFactoryItemCreateArgument initialValue() {
            return new Symbol.SymbolPoolFactoryItemCreateArgument();
        }
    };

    private final static ThreadLocal<CurrentDayAggregates.CurrentDayAggregatesPoolFactoryItemCreateArgument> _currentDayAggregatesPoolGetArgument = new ThreadLocal<CurrentDayAggregates.CurrentDayAggregatesPoolFactoryItemCreateArgument>() {
        protected final CurrentDayAggregates.CurrentDayAggregatesPoolFactoryItemCreateArgument initialValue() {
            return new CurrentDayAggregates.CurrentDayAggregatesPoolFactoryItemCreateArgument();
        }
    };

    private final static ThreadLocal<CurrentHourOHLC.CurrentHourOHLCPoolFactoryItemCreateArgument> _currentHourOHLCPoolGetArgument = new ThreadLocal<CurrentHourOHLC.CurrentHourOHLCPoolFactoryItemCreateArgument>() {
        protected final CurrentHourOHLC.CurrentHourOHLCPoolFactoryItemCreateArgument initialValue() {
            return new CurrentHourOHLC.CurrentHourOHLCPoolFactoryItemCreateArgument();
        }
    };

    private final static ThreadLocal<CurrentSecondOHLC.CurrentSecondOHLCPoolFactoryItemCreateArgument> _currentSecondOHLCPoolGetArgument = new ThreadLocal<CurrentSecondOHLC.CurrentSecondOHLCPoolFactoryItemCreateArgument>() {
        // One thread-local exists for each of the seven pooled types; the four collection types
        // need none because they are created with new.
        protected final CurrentSecondOHLC.CurrentSecondOHLCPoolFactoryItemCreateArgument initialValue() {
            return new CurrentSecondOHLC.CurrentSecondOHLCPoolFactoryItemCreateArgument();
        }
    };
}
