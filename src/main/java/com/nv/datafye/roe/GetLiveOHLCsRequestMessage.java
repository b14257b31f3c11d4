package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.lang.XString;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

/**
 * Asks for a symbol's stored and current bars of one frequency. Fields: market=1 (enum),
 * symbol=2 (string), frequency=3 (enum).
 */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 8)
@JsonPropertyOrder({"market", "symbol", "frequency"})
public final class GetLiveOHLCsRequestMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** The fields set through the setters; absent ones are null. Written to the bytes by sync(). */
    private static final class Pojo extends Codec.Pojo {
        Market market;
        String symbol;
        OHLCFrequency frequency;

        @Override
        public void field(int id, long addr, int pos, int n) {
            switch (id) {
                // A market the reader's enum lacks is kept as null, so the next sync writes no
                // market field.
                case 1: market = Codec.toEnum(addr, pos, Market.values()); break;
                case 2: symbol = Codec.toString(addr, pos, n); break;
                case 3: frequency = Codec.toEnum(addr, pos, OHLCFrequency.values()); break;
                default: break;
            }
        }

        @Override
        void serialize(Codec.Writer w) {
            w.putEnum(1, market);
            // putString skips a null symbol, which then reads back as null.
            w.putString(2, symbol);
            w.putEnum(3, frequency);
        }
    }

    private final Codec.Buf _data = new Codec.Buf();
    private Pojo _pojo;
    private XString _symbol;

    GetLiveOHLCsRequestMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_GetLiveOHLCsRequestMessage, null, false);
    }

    public static GetLiveOHLCsRequestMessage create() {
        return new GetLiveOHLCsRequestMessage();
    }

    /** The fields to set, first read from the bytes (if any); the bytes are rewritten at sync(). */
    private Pojo pojo() {
        // The bytes are read into the Pojo only once. Reading new bytes resets _pojo, so the next
        // setter starts from them.
        if (_pojo == null)
            Codec.walk(_data, _pojo = new Pojo());
        // Every setter marks the Pojo dirty, so the next getter or serializeToByteArray rewrites
        // the bytes.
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

    public void setSymbol(String val) {
        pojo().symbol = val;
    }

    public void setFrequency(OHLCFrequency val) {
        pojo().frequency = val;
    }

    /** The market, or null when absent or unknown. */
    @JsonProperty
    public Market getMarket() {
        // Flushes setter values first, so the getters read them from the bytes.
        sync();
        return Codec.getEnum(_data, 1, Market.values());
    }

    @JsonProperty
    public String getSymbol() {
        sync();
        return Codec.getString(_data, 2);
    }

    /** The symbol in an XString this message reuses (valid until the next call), or null when absent. */
    public XString getSymbolUnsafe() {
        sync();
        // The XString is reused, so the previous result is overwritten.
        return _symbol = Codec.getXString(_data, 2, _symbol);
    }

    /** The frequency, or null when absent or unknown. */
    @JsonProperty
    public OHLCFrequency getFrequency() {
        sync();
        return Codec.getEnum(_data, 3, OHLCFrequency.values());
    }

    @Override
    public byte[] serializeToByteArray() {
        sync();
        return _data.toBytes();
    }

    public GetLiveOHLCsRequestMessage deserializeFrom(byte[] bytes, int offset, int len) {
        // Drops setter values not yet synced; the new bytes win.
        _pojo = null;
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public GetLiveOHLCsRequestMessage deserialize(PktPacket packet) {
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
