/*
 * Holds a queue of HistoricalOHLC entries as a store object with Quark encoding, built on RogQueue
 * and created through StateFactory. Binary form comes from the superclass: serialize and
 * serializeTo take the packet made for store commit, and deserialize reads a replication or init
 * packet into this same instance. JSON comes from Jackson, which reads only annotated members, and
 * can be wrapped together with a metadata object. Each new instance is counted as an allocated
 * collection in the shared MemoryStats.
 */
package com.nv.datafye.ohlc.live.state;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.memory.MemoryStats;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.impl.RogQueue;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/*
 * Neeve State Specification definition of HistoricalSecondOHLCs
 */
@AdmFactoryInfo(vfid = -700, ofid = StateFactory.OFID, typeId = StateFactory.ID_HistoricalSecondOHLCs, factoryClass = StateFactory.class)
@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        encoding = "quark",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public final class HistoricalSecondOHLCs extends RogQueue<HistoricalOHLC> implements IHistoricalSecondOHLCs, IRogJsonizable {

    /** Package private constructor. */
    HistoricalSecondOHLCs(UUID id) {
        // The factory and type ids are the same as in the other state entities, so that the
        // factory and the store resolve this type consistently.
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_HistoricalSecondOHLCs, id, true);
        // _memstats is a static final field, so it is set when the class initializes, before any
        // constructor can run here.
        _memstats.onEntityAllocated(HistoricalSecondOHLCs.class, MemoryStats.EntityType.Collection, false);
    }

    /**
     * Creates an ADM object of type HistoricalSecondOHLCs.
     *
     * @return A new instance of HistoricalSecondOHLCs
     */
    public static HistoricalSecondOHLCs create() {
        // Callers go through the factory because the constructor is package private and needs a
        // UUID.
        return StateFactory.createHistoricalSecondOHLCs();
    }

// ---[ Serialization/Deserialization Methods ] --------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public final IStoreObject.EncodingType getContentEncodingType(){
        // Quark matches the encoding named in the class annotation.
        return IStoreObject.EncodingType.Quark;
    }

    /**
     * {@inheritDoc}
     */
    public final PktPacket serialize() {
        // Hands out the commit packet itself; serializeTo instead copies it and disposes of it.
        return serializeForStoreCommit();
    }

    /**
     * {@inheritDoc}
     */
    public final int serializeTo(final PktPacket val) {
        // serializeTo builds a temporary packet, syncs its body, copies that body into val and
        // returns the byte length of the temporary body. The finally block disposes of the
        // temporary packet even when the copy throws.
        PktPacket packet = serializeForStoreCommit();
        try {
            packet.getBody().sync();
            val.getBody().putFrom(packet.getBody());
            return packet.getBody().getBuffer().getLength();
        } finally {
            packet.dispose();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HistoricalSecondOHLCs deserialize(final PktPacket packet) {
        // Fills this instance in place, and returning this lets the call be chained.
        deserializeFromStoreReplicationOrInit(packet);
        return this;
    }

// ---[ JSON Methods ] ---------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public final String toJsonString(boolean includeMetadata, String metadataObjectName, String payloadObjectName) {

        // A new mapper per call keeps these settings from leaking into other serializations.
        final ObjectMapper mapper = new ObjectMapper();
        // The nv.indent.json setting, false by default, controls Jackson indentation and also the
        // separators in the metadata wrapper.
        final boolean indent = Config.getValue("nv.indent.json", false);
        // With auto-detection off, only annotated members appear. With FAIL_ON_EMPTY_BEANS off, an
        // object with none gives {} instead of an exception.
        mapper
            .configure(MapperFeature.USE_ANNOTATIONS, true)
            .configure(MapperFeature.AUTO_DETECT_GETTERS, false)
            .configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
            .configure(MapperFeature.AUTO_DETECT_FIELDS, false)
            .configure(MapperFeature.AUTO_DETECT_SETTERS, false)
            .configure(MapperFeature.AUTO_DETECT_CREATORS, false)
            .configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.INDENT_OUTPUT, indent)
        ;
        // Dates are written as year, month and day, a dash, then time down to milliseconds, always
        // in GMT.
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        mapper.setDateFormat(dateFormat);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A null name falls back to "metadata" or "data". Without indent the result is
            // {"metadata":M, "data": P}, where M is the metadata and P is the payload.
            if (includeMetadata) {
                final StringBuffer sb = new StringBuffer();
                sb.append("{\"").append(metadataObjectName == null ? "metadata" : metadataObjectName).append("\":");
                sb.append(metadataToJsonString()).append(",");
                sb.append(indent ? "\n" : " ");
                sb.append("\"").append(payloadObjectName == null ? "data" : payloadObjectName).append("\":");
                sb.append(indent ? "\n" : " ");
                baos.write(sb.toString().getBytes("utf-8"));
            }
            mapper.writeValue(baos, this);
            if (includeMetadata) {
                baos.write((indent ? "\n}" : "}").getBytes("utf-8"));
            }
            return new String(baos.toByteArray(), "utf-8");
        } catch (Exception e) {
            if (e instanceof RuntimeException)
                throw (RuntimeException)e;
            else
                throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final String toJsonString() {
        // Gives the bare payload with no metadata wrapper.
        return toJsonString(false, null, null);
    }

// ---[ ToString Methods ] -----------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        // The output is the superclass text followed by an empty " {}".
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append(" {");
        builder.append("}");
        return builder.toString();
    }

    private static final MemoryStats _memstats = MemoryStats.getInstance();}
