package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a live trade aggregates request. Fields: aggregates=1 (repeated element, see
 * AggregateFieldsWithSymbol), status=2 (string).
 */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 11)
@JsonPropertyOrder({"status", "aggregates"})
public final class GetLiveTradeAggregatesResponseMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** Writes the reply's fields; each aggregates() call starts one entry, closed by the entry's done(). */
    public static final class Serializer extends Codec.Writer {
        /**
         * One entry serializer serves every aggregates() call and is re-initialised each time. An
         * entry returned earlier must not be written to after the next aggregates() call.
         */
        private final AggregateFieldsWithSymbol.Serializer _aggregates = new AggregateFieldsWithSymbol.Serializer();

        Serializer() {
        }

        /** Opens one aggregates entry and returns its serializer, which writes after the entry's length slot. */
        public AggregateFieldsWithSymbol.Serializer aggregates() {
            // The child slot is opened before the entry serializer is bound to this writer. This
            // puts the entry's fields inside the slot, not after it.
            openChild(1);
            _aggregates.init(this);
            return _aggregates;
        }

        public Serializer status(String v) {
            putString(2, v);
            return this;
        }
    }

    private final Codec.Buf _data = new Codec.Buf();
    private Serializer _serializer;

    GetLiveTradeAggregatesResponseMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_GetLiveTradeAggregatesResponseMessage, null, false);
    }

    public static GetLiveTradeAggregatesResponseMessage create() {
        return new GetLiveTradeAggregatesResponseMessage();
    }

    /** Starts writing the message's bytes afresh; minLen is the room to start with (the buffer grows as needed). */
    public Serializer serializer(int minLen) {
        // Made once and reused. Calling serializer() again discards what an earlier serializer
        // wrote.
        if (_serializer == null)
            _serializer = new Serializer();
        _serializer.init(_data, minLen);
        return _serializer;
    }

    /** The entries in their order (an empty array when there are none). */
    @JsonProperty
    public AggregateFieldsWithSymbol[] getAggregates() {
        final List<AggregateFieldsWithSymbol> aggregates = new ArrayList<>();
        // Only id 1 entries are collected, in the order they were written; status (id 2) is
        // skipped. Each call builds a new array of new entries.
        Codec.walk(_data, (id, addr, pos, n) -> {
            if (id == 1)
                aggregates.add(new AggregateFieldsWithSymbol(addr, pos, n));
        });
        return aggregates.toArray(new AggregateFieldsWithSymbol[0]);
    }

    /** The error status, or null when absent. */
    @JsonProperty
    public String getStatus() {
        // Id 2 matches status() in the serializer.
        return Codec.getString(_data, 2);
    }

    @Override
    public byte[] serializeToByteArray() {
        return _data.toBytes();
    }

    public GetLiveTradeAggregatesResponseMessage deserializeFrom(byte[] bytes, int offset, int len) {
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public GetLiveTradeAggregatesResponseMessage deserialize(PktPacket packet) {
        _data.set(packet);
        return this;
    }

    @Override
    public String toJsonString() {
        return Codec.json(this, null, null, null);
    }

    @Override
    public String toJsonString(boolean annotated, String metadataName, String payloadName) {
        // Metadata goes into the JSON only when annotated is true.
        return Codec.json(this, annotated ? metadataToJsonString() : null, metadataName, payloadName);
    }
}
