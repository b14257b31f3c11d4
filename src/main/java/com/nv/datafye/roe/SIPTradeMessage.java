/*
 * Holds one feed trade as encoded bytes in a Codec.Buf and offers two ways to change and read it.
 * Setters do not touch the bytes: the first one loads the existing fields into a Pojo, and every
 * setter marks it dirty; sync() writes the Pojo into the bytes, and each getter, deserializer()
 * and serializeToByteArray() call sync() first so that they never read stale bytes. Reading goes
 * either field by field through the getters or in one pass through a Deserializer, which walks the
 * bytes and hands each field to a Callback. Both deserialize methods drop the Pojo, so pending
 * setter values cannot be written over newly received bytes.
 */
package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.io.IOBuffer;
import com.neeve.lang.XStringDeserializer;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.impl.RogNode;

/**
 * A trade from the SIP feed. Fields: symbol=1 (string), tradePrice=2 (double), tradeSize=3 (int),
 * exchangeTimestamp=4, sequenceNumber=5 (long).
 */
@AdmFactoryInfo(factoryClass = MessageFactory.class, vfid = -702, ofid = -702, typeId = 1)
@JsonPropertyOrder({"symbol", "tradePrice", "tradeSize", "exchangeTimestamp", "sequenceNumber"})
public final class SIPTradeMessage extends RogNode implements IRogMessage, IRogJsonizable {
    /** Hands each field of the message's bytes to a callback, in their order; unknown fields are skipped. */
    public static final class Deserializer {
        /**
         * One method per field id; run calls only those whose fields are present in the bytes, in
         * the order they appear there.
         */
        public interface Callback {
            void handleSymbol(XStringDeserializer val);

            void handleTradePrice(double val);

            void handleTradeSize(int val);

            void handleExchangeTimestamp(long val);

            void handleSequenceNumber(long val);
        }

        /**
         * Empty defaults, so a caller overrides only the fields it needs.
         */
        public abstract static class AbstractCallbackImpl implements Callback {
            @Override
            public void handleSymbol(XStringDeserializer val) {
            }

            @Override
            public void handleTradePrice(double val) {
            }

            @Override
            public void handleTradeSize(int val) {
            }

            @Override
            public void handleExchangeTimestamp(long val) {
            }

            @Override
            public void handleSequenceNumber(long val) {
            }
        }

        /**
         * One XStringDeserializer reused for every symbol; each run re-points it at that message's
         * symbol bytes rather than making a String.
         */
        private final XStringDeserializer _symbol = new XStringDeserializer();
        /**
         * Set by init to the owning message's buffer, which is already synced.
         */
        private Codec.Buf _data;

        Deserializer init(Codec.Buf data) {
            _data = data;
            return this;
        }

        /**
         * Walks the fields once; an id outside 1 to 5 gets no callback.
         */
        public void run(Callback cb) {
            Codec.walk(_data, (id, addr, pos, n) -> {
                switch (id) {
                    // The handler gets the shared _symbol object, now initialised over this
                    // field's n bytes.
                    case 1: cb.handleSymbol(_symbol.init(addr, pos, n)); break;
                    case 2: cb.handleTradePrice(IOBuffer.getDouble(addr, pos)); break;
                    case 3: cb.handleTradeSize(IOBuffer.getInt(addr, pos)); break;
                    case 4: cb.handleExchangeTimestamp(IOBuffer.getLong(addr, pos)); break;
                    case 5: cb.handleSequenceNumber(IOBuffer.getLong(addr, pos)); break;
                    default: break;
                }
            });
        }
    }

    /** The fields set through the setters; absent ones are null. Written to the bytes by sync(). */
    private static final class Pojo extends Codec.Pojo {
        /**
         * Boxed types, so null marks a field that has neither been set nor read from the bytes.
         */
        String symbol;
        Double tradePrice;
        Integer tradeSize;
        Long exchangeTimestamp;
        Long sequenceNumber;

        /**
         * Called for each field while the walk loads the existing bytes, so fields the setters do
         * not touch keep their received values when the Pojo is written back.
         */
        @Override
        public void field(int id, long addr, int pos, int n) {
            switch (id) {
                case 1: symbol = Codec.toString(addr, pos, n); break;
                case 2: tradePrice = IOBuffer.getDouble(addr, pos); break;
                case 3: tradeSize = IOBuffer.getInt(addr, pos); break;
                case 4: exchangeTimestamp = IOBuffer.getLong(addr, pos); break;
                case 5: sequenceNumber = IOBuffer.getLong(addr, pos); break;
                default: break;
            }
        }

        /**
         * The four numeric fields are written only when non-null; the symbol is passed to
         * putString even when it is null.
         */
        @Override
        void serialize(Codec.Writer w) {
            w.putString(1, symbol);
            if (tradePrice != null) w.putDouble(2, tradePrice);
            if (tradeSize != null) w.putInt(3, tradeSize);
            if (exchangeTimestamp != null) w.putLong(4, exchangeTimestamp);
            if (sequenceNumber != null) w.putLong(5, sequenceNumber);
        }
    }

    // The encoded trade; the getters read only from here, after sync.
    private final Codec.Buf _data = new Codec.Buf();
    private Deserializer _deserializer;
    // Null until the first setter call, and again after each deserialize.
    private Pojo _pojo;

    // Passes the factory ids and type id 1 to RogNode, matching MessageFactory.ID_SIPTradeMessage.
    SIPTradeMessage() {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_SIPTradeMessage, null, false);
    }

    public static SIPTradeMessage create() {
        return new SIPTradeMessage();
    }

    /** The fields to set, first read from the bytes (if any); the bytes are rewritten at sync(). */
    private Pojo pojo() {
        // The first setter loads the current fields; for example, setTradePrice on a received
        // trade keeps its symbol and size.
        if (_pojo == null)
            Codec.walk(_data, _pojo = new Pojo());
        // Set on every setter call, not only the first.
        _pojo.dirty = true;
        return _pojo;
    }

    /** Writes fields changed through the setters to the bytes. */
    private void sync() {
        // Does nothing until a setter has been called.
        if (_pojo != null)
            _pojo.sync(_data);
    }

    /** A deserializer over the message's bytes; run(callback) reads them. */
    public Deserializer deserializer() {
        // Syncs first, so the callback sees setter values too.
        sync();
        if (_deserializer == null)
            _deserializer = new Deserializer();
        return _deserializer.init(_data);
    }

    public void setSymbol(String val) {
        // Takes effect in the bytes only at the next sync.
        pojo().symbol = val;
    }

    public void setTradePrice(double val) {
        pojo().tradePrice = val;
    }

    public void setTradeSize(int val) {
        pojo().tradeSize = val;
    }

    public void setExchangeTimestamp(long val) {
        pojo().exchangeTimestamp = val;
    }

    public void setSequenceNumber(long val) {
        pojo().sequenceNumber = val;
    }

    @JsonProperty
    public String getSymbol() {
        // Without this sync, a value just set would not be visible here.
        sync();
        return Codec.getString(_data, 1);
    }

    @JsonProperty
    public double getTradePrice() {
        sync();
        return Codec.getDouble(_data, 2);
    }

    @JsonProperty
    public int getTradeSize() {
        sync();
        return Codec.getInt(_data, 3);
    }

    @JsonProperty
    public long getExchangeTimestamp() {
        sync();
        return Codec.getLong(_data, 4);
    }

    @JsonProperty
    public long getSequenceNumber() {
        sync();
        return Codec.getLong(_data, 5);
    }

    @Override
    public byte[] serializeToByteArray() {
        // Setter values are written before the bytes are returned.
        sync();
        return _data.toBytes();
    }

    public SIPTradeMessage deserializeFrom(byte[] bytes, int offset, int len) {
        // Drops pending setter values; otherwise the next sync would write the old Pojo over the
        // new bytes.
        _pojo = null;
        _data.set(bytes, offset, len);
        return this;
    }

    @Override
    public SIPTradeMessage deserialize(PktPacket packet) {
        // Same reset as deserializeFrom, for bytes that come from a packet.
        _pojo = null;
        _data.set(packet);
        return this;
    }

    @Override
    public String toJsonString() {
        // Gets the fields through the getters, so pending setter values are synced first.
        return Codec.json(this, null, null, null);
    }

    @Override
    public String toJsonString(boolean annotated, String metadataName, String payloadName) {
        return Codec.json(this, annotated ? metadataToJsonString() : null, metadataName, payloadName);
    }
}
