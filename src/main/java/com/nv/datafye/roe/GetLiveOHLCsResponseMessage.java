package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.lang.XString;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a live OHLCs request. Fields: candles=1 (repeated element: the bytes of a state
 * bar, read as OHLCFields), symbol=2 (string), empty=3 (boolean), status=4 (string).
 */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 9)
@JsonPropertyOrder({"symbol", "empty", "status", "candles"})
public final class GetLiveOHLCsResponseMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** Writes the reply's fields; each candles(..) call appends one candle. */
    public static final class Serializer extends Codec.Writer {
        Serializer() {
        }

        /** Appends one candle: the len serialized bytes of a bar at addr + offset. */
        public Serializer candles(long addr, int offset, int len) {
            // The bytes are copied in. Each call adds its own field 1, and getCandles returns them
            // in call order.
            putBytes(1, addr, offset, len);
            return this;
        }

        public Serializer symbol(XString v) {
            putString(2, v);
            return this;
        }

        public Serializer empty(boolean v) {
            // Stored as one byte; an absent field reads as false.
            putByte(3, v ? 1 : 0);
            return this;
        }

        public Serializer status(String v) {
            putString(4, v);
            return this;
        }
    }

    private final Codec.Buf _data = new Codec.Buf();
    private Serializer _serializer;

    GetLiveOHLCsResponseMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_GetLiveOHLCsResponseMessage, null, false);
    }

    public static GetLiveOHLCsResponseMessage create() {
        return new GetLiveOHLCsResponseMessage();
    }

    /** Starts writing the message's bytes afresh; minLen is the room to start with (the buffer grows as needed). */
    public Serializer serializer(int minLen) {
        if (_serializer == null)
            _serializer = new Serializer();
        // Restarts at offset 0. The length is set only at done().
        _serializer.init(_data, minLen);
        return _serializer;
    }

    /** The candles in their order (an empty array when there are none). */
    @JsonProperty
    public OHLCFields[] getCandles() {
        final List<OHLCFields> candles = new ArrayList<>();
        // Fields other than 1 are passed over.
        Codec.walk(_data, (id, addr, pos, n) -> {
            if (id == 1)
                candles.add(new OHLCFields(addr, pos, n));
        });
        return candles.toArray(new OHLCFields[0]);
    }

    /** The symbol, or null when absent. */
    @JsonProperty
    public String getSymbol() {
        return Codec.getString(_data, 2);
    }

    @JsonProperty
    public boolean getEmpty() {
        return Codec.getBoolean(_data, 3);
    }

    /** The error status, or null when absent. */
    @JsonProperty
    public String getStatus() {
        return Codec.getString(_data, 4);
    }

    @Override
    public byte[] serializeToByteArray() {
        // A copy; the message's bytes stay as they are.
        return _data.toBytes();
    }

    public GetLiveOHLCsResponseMessage deserializeFrom(byte[] bytes, int offset, int len) {
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public GetLiveOHLCsResponseMessage deserialize(PktPacket packet) {
        // The body is copied, then the packet is disposed.
        _data.set(packet);
        return this;
    }

    @Override
    public String toJsonString() {
        return Codec.json(this, null, null, null);
    }

    @Override
    public String toJsonString(boolean annotated, String metadataName, String payloadName) {
        return Codec.json(this, annotated ? metadataToJsonString() : null, metadataName, payloadName);
    }
}
