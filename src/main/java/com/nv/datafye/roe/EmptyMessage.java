package com.nv.datafye.roe;

import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

/** A message without fields: the service's first message, which starts its alarm chain. */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 2)
public final class EmptyMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** The bytes it was read from: none are known, but any are passed on unchanged. */
    private final Codec.Buf _data = new Codec.Buf();

    EmptyMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_EmptyMessage, null, false);
    }

    public static EmptyMessage create() {
        return new EmptyMessage();
    }

    @Override
    public byte[] serializeToByteArray() {
        // The bytes as last read, or an empty array before any read.
        return _data.toBytes();
    }

    public EmptyMessage deserializeFrom(byte[] bytes, int offset, int len) {
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public EmptyMessage deserialize(PktPacket packet) {
        // The body is copied, then the packet is disposed, so the packet must not be used
        // afterwards.
        _data.set(packet);
        return this;
    }

    @Override
    public String toJsonString() {
        // No getter is marked @JsonProperty, so the data part is {}.
        return Codec.json(this, null, null, null);
    }

    @Override
    public String toJsonString(boolean annotated, String metadataName, String payloadName) {
        return Codec.json(this, annotated ? metadataToJsonString() : null, metadataName, payloadName);
    }
}
