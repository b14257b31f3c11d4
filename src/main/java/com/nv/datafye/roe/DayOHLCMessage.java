/*
 * Keeps a day bar only as its serialized bytes in a native Codec.Buf: each getter scans those
 * bytes for its field on every call, and nothing is cached. Writes go through one reused
 * Serializer that overwrites the bytes from offset 0, and the new length takes effect at done().
 * Both deserialize methods replace the bytes with a copy, and JSON is built from the @JsonProperty
 * getters in the declared order.
 */
package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

/**
 * A symbol's day bar (from its day aggregates), published at end of day. Fields: timestamp=1, open=2, high=3,
 * low=4, close=5 (double), volume=6 (long), symbol=9 (string).
 */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 7)
@JsonPropertyOrder({"symbol", "timestamp", "open", "high", "low", "close", "volume"})
public final class DayOHLCMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** Writes the message's fields: serializer(minLen).symbol(..).timestamp(..)...volume(..).done(). */
    public static final class Serializer extends Codec.BarWriter<Serializer> {
        Serializer() {
        }
    }

    // The message's only state; a field that was never written reads as 0, 0.0 or a null symbol.
    private final Codec.Buf _data = new Codec.Buf();
    private Serializer _serializer;

    DayOHLCMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_DayOHLCMessage, null, false);
    }

    public static DayOHLCMessage create() {
        return new DayOHLCMessage();
    }

    /** Starts writing the message's bytes afresh; minLen is the room to start with (the buffer grows as needed). */
    public Serializer serializer(int minLen) {
        // Created once and reused, so a Serializer got from an earlier call is this same object,
        // now restarted at offset 0.
        if (_serializer == null)
            _serializer = new Serializer();
        _serializer.init(_data, minLen);
        return _serializer;
    }

    @JsonProperty
    public String getSymbol() {
        return Codec.getString(_data, 9);
    }

    @JsonProperty
    public long getTimestamp() {
        return Codec.getLong(_data, 1);
    }

    @JsonProperty
    public double getOpen() {
        return Codec.getDouble(_data, 2);
    }

    @JsonProperty
    public double getHigh() {
        return Codec.getDouble(_data, 3);
    }

    @JsonProperty
    public double getLow() {
        return Codec.getDouble(_data, 4);
    }

    @JsonProperty
    public double getClose() {
        return Codec.getDouble(_data, 5);
    }

    @JsonProperty
    public long getVolume() {
        return Codec.getLong(_data, 6);
    }

    @Override
    public byte[] serializeToByteArray() {
        return _data.toBytes();
    }

    public DayOHLCMessage deserializeFrom(byte[] bytes, int offset, int len) {
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public DayOHLCMessage deserialize(PktPacket packet) {
        // The packet is disposed inside, even when the copy throws, so the caller must not touch
        // it afterwards.
        _data.set(packet);
        return this;
    }

    @Override
    public String toJsonString() {
        return Codec.json(this, null, null, null);
    }

    @Override
    public String toJsonString(boolean annotated, String metadataName, String payloadName) {
        // With annotated false the metadata is dropped and the plain data object is returned; null
        // names fall back to metadata and data.
        return Codec.json(this, annotated ? metadataToJsonString() : null, metadataName, payloadName);
    }
}
