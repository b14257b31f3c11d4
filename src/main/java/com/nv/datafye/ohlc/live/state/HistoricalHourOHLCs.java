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

/**
 * Queue of historical OHLCs for hours; type id 103 under factory id -700 must match the
 * constructor and StateFactory.
 */
@AdmGenerated(encoding = "quark", 
	compatLevel = "5.0.0", 
	admVersion = "nvx-rumi-adm v4.0 (build 525)", 
	date = "3/15/24, 10:15 AM", 
	buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)")
@AdmFactoryInfo(vfid = -700, ofid = StateFactory.OFID, factoryClass = StateFactory.class, typeId = StateFactory.ID_HistoricalHourOHLCs)
public final class HistoricalHourOHLCs extends RogQueue<HistoricalOHLC> implements IHistoricalHourOHLCs, IRogJsonizable {
    /**
     * HistoricalHourOHLCs constructor.
     *
     * @param oid the object id
     */
	HistoricalHourOHLCs(final UUID oid) {
		// Ids here must equal the AdmFactoryInfo values above or stored objects will not map back
		// to this class.
		super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_HistoricalHourOHLCs, oid, true);
		_memstats.onEntityAllocated(com.nv.datafye.ohlc.live.state.HistoricalHourOHLCs.class, MemoryStats.EntityType.Collection, false);
	}

	// cache reference to memory stats instance
	private static final MemoryStats _memstats = MemoryStats.getInstance();

    /**
     * Creates a new instance of HistoricalHourOHLCs
     *
     * @return the HistoricalHourOHLCs instance
     */
    public static HistoricalHourOHLCs create() {
        return StateFactory.createHistoricalHourOHLCs();
    }

    @Override
    public final IStoreObject.EncodingType getContentEncodingType() {
        return IStoreObject.EncodingType.Quark;
    }

    @Override
    public final PktPacket serialize() {
        return serializeForStoreCommit(); // quark
    }

    @Override
    public final int serializeTo(final PktPacket val) {
        // Serialises into a temporary packet, copies its body into the caller's packet, and
        // reports how many bytes were copied.
        final PktPacket tmp = serializeForStoreCommit(); // quark
        try {
            tmp.getBody().sync();
            val.getBody().putFrom(tmp.getBody());
            return tmp.getBody().getBuffer().getLength();
        } finally {
            // The temporary packet is always disposed, even if the copy throws.
            tmp.dispose();
        }
    }

    @Override
    public final HistoricalHourOHLCs deserialize(PktPacket packet) {
        // Restores state from the packet or initialises it, and returns this so calls can be
        // chained.
        deserializeFromStoreReplicationOrInit(packet);
        return this;
    }

    /**
     * Generate a json representation of the object
     *
     * @param jsonize when true, the json is wrapped in an object holding the metadata and the payload.
     * @param metadataObjectName specifies the json accessor name for metadata, if null, "metadata" is the default.
     * @param dataObjectName specifies the json accessor name for the payload object, if null, "data" is the default.
     *
     * @return the json contents
     */
    public final String toJsonString(final boolean jsonize, final String metadataObjectName, final String dataObjectName) {
        // A fresh mapper on each call, so the indent setting is read again every time.
        final ObjectMapper mapper = new ObjectMapper();
        final boolean indent = Config.getValue("nv.indent.json", false);

        mapper.configure(MapperFeature.USE_ANNOTATIONS, true)
            .configure(MapperFeature.AUTO_DETECT_GETTERS, false) // explicit opt-in
            .configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false) // explicit opt-in
            .configure(MapperFeature.AUTO_DETECT_FIELDS, false) // explicit opt-in
            .configure(MapperFeature.AUTO_DETECT_SETTERS, false) // explicit opt-in
            .configure(MapperFeature.AUTO_DETECT_CREATORS, false) // explicit opt-in
            .configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false) // serialization nicety for empty beans
            .configure(SerializationFeature.INDENT_OUTPUT, indent) // density of json
            ;
        // Dates are written in GMT, e.g. 20240115-09:30:00.000.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        mapper.setDateFormat(dateFormat);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // start object wrapper.. of form: { "metadata":'metadata',"data":
            if (jsonize) {
                // The wrapper is written by hand around the mapper output; the object is closed
                // after writeValue only when jsonize is true.
                final StringBuffer sb = new StringBuffer();
                sb.append("{\"").append(metadataObjectName == null ? "metadata" : metadataObjectName).append("\":");
                sb.append(metadataToJsonString()).append(",");
                sb.append(indent ? "\n" : " ");
                sb.append("\"").append(dataObjectName == null ? "data" : dataObjectName).append("\":");
                sb.append(indent ? "\n" : " ");
                baos.write(sb.toString().getBytes("utf-8"));
            }
            mapper.writeValue(baos, this);

            // close object wrapper
            if (jsonize) {
                baos.write((indent ? "\n}" : "}").getBytes("utf-8"));
            }
            return new String(baos.toByteArray(), "utf-8");
        }
        catch (final Exception ex) {
            // Checked exceptions, including encoding errors, are rethrown as RuntimeException.
            throw (ex instanceof RuntimeException) ? (RuntimeException)ex : new RuntimeException(ex);
        }
    }

    /**
     * Generate a json representation of the object
     *
     * @return the json contents
     */
    public final String toJsonString() {
        return toJsonString(false, null, null);
    }

    @Override
    public final String toString() {
		// The string holds no fields, only the base form with empty braces.
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append(" {");
        builder.append("}");
        return builder.toString();
    }
}
