/*
 * Holds Symbol entities in a string-keyed map that can be serialized to packets and rendered as
 * JSON. When a child node is added, the Symbol's deserializer runs until its first name callback,
 * which stops it and caches that name as the Symbol's map key; only then is the node passed to the
 * base map. Packet serialization and deserialization delegate to the store-commit and replication
 * routines of the RogXStringMap base. Instances come from StateFactory, whose create(short, ...)
 * also sends packets of type ID_Symbols here.
 */
package com.nv.datafye.ohlc.live.state;

import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.lang.XStringDeserializer;
import com.neeve.memory.MemoryStats;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogNode;
import com.neeve.rog.impl.RogXStringMap;

import java.io.ByteArrayOutputStream;

@AdmGenerated(encoding = "quark", buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)", admVersion = "nvx-rumi-adm v4.0 (build 525)", compatLevel="5.0.0", date = "3/15/24, 10:15 AM")
@AdmFactoryInfo(typeId=StateFactory.ID_Symbols, vfid=-700, ofid=StateFactory.OFID, factoryClass=StateFactory.class)
public final class Symbols extends RogXStringMap<Symbol> implements ISymbols, IRogJsonizable {
    /**
     * Callback that stops the Symbol's deserializer at the first name it reports and caches that
     * name as the Symbol's map key; init must set the target and its deserializer before each run.
     */
    private static final class SymbolsKeyDeserializer extends Symbol.Deserializer.AbstractCallbackImpl {
        private Symbol _value;
        private Symbol.Deserializer _deserializer;
        final void init(Symbol value, Symbol.Deserializer deserializer) {
            this._value = value;
            this._deserializer = deserializer;
        }

        @SuppressWarnings("restriction")
        @Override
        public final void handleName(XStringDeserializer key) {
            _deserializer.stop();
            _value.cacheXStringMapKeyFrom(key);
        }
    };
    /**
     * One callback per map, reinitialized on each addChild, so addChild calls on the same map
     * share this instance and must not overlap.
     */
    private final SymbolsKeyDeserializer _keyDeserializer = new SymbolsKeyDeserializer();

    Symbols(com.eaio.uuid.UUID oid) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_Symbols, oid, true);
        // Counts each allocation in the process-wide MemoryStats under the Collection entity type.
        _memstats.onEntityAllocated(Symbols.class, MemoryStats.EntityType.Collection, false);
    }

    public static Symbols create() {
        return StateFactory.createSymbols();
    }

    @Override
    public final void addChild(IRogNode node) {
        Symbol value = (Symbol)node;
        Symbol.Deserializer deserializer = value.deserializer();
        // read the element's name to use as its map key
        _keyDeserializer.init(value, deserializer);
        // Runs before super.addChild so the key is already cached on the Symbol when the base map
        // takes the node.
        deserializer.run(_keyDeserializer);
        super.addChild(node);
    }

    @Override
    public final IStoreObject.EncodingType getContentEncodingType() {
        return IStoreObject.EncodingType.Quark;
    }

    @Override
    public final PktPacket serialize() {
        return serializeForStoreCommit();
    }

    @Override
    public final int serializeTo(PktPacket target) {
        // The temporary store-commit packet has its body synced before the bytes are copied into
        // the target. The returned count is that buffer's length, and the packet is disposed in
        // finally even if the copy throws.
        PktPacket pkt = serializeForStoreCommit();
        try {
            pkt.getBody().sync();
            target.getBody().putFrom(pkt.getBody());
            return pkt.getBody().getBuffer().getLength();
        } finally {
            pkt.dispose();
        }
    }

    @Override
    public final Symbols deserialize(PktPacket packet) {
        // Returns this so StateFactory.create can chain deserialize directly onto a create call.
        deserializeFromStoreReplicationOrInit(packet);
        return this;
    }

    /*
     *       IRogJsonizable implementation
     */
    @Override
    public final String toJsonString(boolean withMetadata, String metadataObjectName, String payloadObjectName) {
        // Builds a new mapper on every call instead of using StateFactory's shared one, and
        // rereads nv.indent.json each time, so a changed setting takes effect here.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
        boolean indentJson = com.neeve.config.Config.getValue("nv.indent.json", false);
        mapper.configure(
                com.fasterxml.jackson.databind.MapperFeature.USE_ANNOTATIONS, true).configure(
                com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_GETTERS, false).configure(
                com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_IS_GETTERS, false).configure(
                com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_FIELDS, false).configure(
                com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_SETTERS, false).configure(
                com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_CREATORS, false).configure(
                com.fasterxml.jackson.databind.MapperFeature.USE_GETTERS_AS_SETTERS, true).configure(
                com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false).configure(
                com.fasterxml.jackson.databind.SerializationFeature.INDENT_OUTPUT, indentJson);
        // Dates are written in GMT as year, month and day digits, a dash, then
        // hours:minutes:seconds.milliseconds.
        final java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
        dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        mapper.setDateFormat(dateFormat);
        try {
            // With metadata the output is one object wrapping both parts; with indentation off and
            // null names it reads {"metadata":<metadata json>, "data": <map json>}, and the
            // closing brace is written after the payload.
            if (withMetadata) {
                StringBuffer metadata = new StringBuffer();
                metadata.append("{\"").append(null == metadataObjectName ? "metadata" : metadataObjectName).append("\":");
                metadata.append(metadataToJsonString()).append(",");
                metadata.append(indentJson ? "\n" : " ");
                metadata.append("\"").append(null == payloadObjectName ? "data" : payloadObjectName).append("\":");
                metadata.append(indentJson ? "\n" : " ");
                baos.write(metadata.toString().getBytes("utf-8"));
            }
            mapper.writeValue(baos, this);
            if (withMetadata) {
                baos.write((indentJson ? "\n}" : "}").getBytes("utf-8"));
            }
            return new String(baos.toByteArray(), "utf-8");
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public final String toJsonString() {
        return toJsonString(false, null, null);
    }

    @Override
    public final java.lang.String toString() {
        // Always appends an empty brace pair, so the result is the base toString followed by " {}"
        // and no entries are listed.
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append(" {");
        builder.append("}");

        return builder.toString();
    }

    /**
     * Process-wide MemoryStats instance; being static, it is set before any constructor runs.
     */
    private static final MemoryStats _memstats = MemoryStats.getInstance();
}
