package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.lang.XStringIterator;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the day's trade aggregates of some symbols. Fields: market=1 (enum), symbols=2
 * (repeated string, one field per symbol).
 */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 10)
@JsonPropertyOrder({"market", "symbols"})
public final class GetLiveTradeAggregatesRequestMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** The fields set through the setters; absent ones are null. Written to the bytes by sync(). */
    private static final class Pojo extends Codec.Pojo {
        Market market;
        final List<String> symbols = new ArrayList<>();

        @Override
        public void field(int id, long addr, int pos, int n) {
            switch (id) {
                case 1: market = Codec.toEnum(addr, pos, Market.values()); break;
                // Each field 2 adds one symbol, kept in the order of the bytes.
                case 2: symbols.add(Codec.toString(addr, pos, n)); break;
                default: break;
            }
        }

        @Override
        void serialize(Codec.Writer w) {
            w.putEnum(1, market);
            // Writes one field per symbol in list order. A null entry writes nothing and is lost.
            for (String s : symbols)
                w.putString(2, s);
        }
    }

    private final Codec.Buf _data = new Codec.Buf();
    private Pojo _pojo;

    GetLiveTradeAggregatesRequestMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_GetLiveTradeAggregatesRequestMessage, null, false);
    }

    public static GetLiveTradeAggregatesRequestMessage create() {
        return new GetLiveTradeAggregatesRequestMessage();
    }

    /** The fields to set, first read from the bytes (if any); the bytes are rewritten at sync(). */
    private Pojo pojo() {
        if (_pojo == null)
            Codec.walk(_data, _pojo = new Pojo());
        _pojo.dirty = true;
        return _pojo;
    }

    /** Writes fields changed through the setters to the bytes. */
    private void sync() {
        if (_pojo != null)
            _pojo.sync(_data);
    }

    public void setMarket(Market val) {
        pojo().market = val;
    }

    /** Replaces the symbols (null clears them). */
    public void setSymbols(String[] val) {
        // pojo() first reads the stored symbols, so they are cleared here rather than kept.
        final List<String> symbols = pojo().symbols;
        symbols.clear();
        if (val != null)
            symbols.addAll(Arrays.asList(val));
    }

    /** The market, or null when absent or unknown. */
    @JsonProperty
    public Market getMarket() {
        sync();
        return Codec.getEnum(_data, 1, Market.values());
    }

    /** The symbols (an empty array when there are none). */
    @JsonProperty
    public String[] getSymbols() {
        sync();
        final List<String> symbols = new ArrayList<>();
        // Reads the bytes after sync, so setter changes are included.
        Codec.walk(_data, (id, addr, pos, n) -> {
            if (id == 2)
                symbols.add(Codec.toString(addr, pos, n));
        });
        return symbols.toArray(new String[0]);
    }

    /** Iterates the symbols over the message's bytes. */
    public XStringIterator getSymbolsIterator() {
        sync();
        // The iterator reads this message's bytes as they are now. After a setter, the next sync
        // rewrites those bytes in place.
        return new Codec.Strings(_data, 2);
    }

    @Override
    public byte[] serializeToByteArray() {
        sync();
        return _data.toBytes();
    }

    public GetLiveTradeAggregatesRequestMessage deserializeFrom(byte[] bytes, int offset, int len) {
        // Unsynced setter values are dropped; the new bytes win.
        _pojo = null;
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public GetLiveTradeAggregatesRequestMessage deserialize(PktPacket packet) {
        _pojo = null;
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
