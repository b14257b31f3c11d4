/*
 * Maps the message type ids 1 to 11 to their roe message classes for two callers: the object
 * store, through the packet-taking create, and the messaging layer, through create(type) and wrap.
 * Both store creation and create(type) build the message through the one switch, so adding a
 * message type means a new id constant and a case in both create(type) and wrap. An unknown type
 * id, an encoding other than 6, or serialized data that is not a byte array throws a
 * RuntimeException rather than returning null.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.ods.IStoreObject;
import com.neeve.ods.IStoreObjectFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.impl.RogNode;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactory;

import java.util.Properties;

/** Creates the roe messages by type id, empty or from their serialized bytes. */
public final class MessageFactory implements IStoreObjectFactory, MessageViewFactory {
    /**
     * Both ids are -702, the same values each message class declares in its AdmFactoryInfo
     * annotation.
     */
    public static final short OFID = -702;
    public static final short VFID = -702;

    /**
     * Each constant must equal the typeId in that class's AdmFactoryInfo, for example 6 for
     * HourOHLCMessage and 11 for GetLiveTradeAggregatesResponseMessage.
     */
    public static final short ID_SIPTradeMessage = 1;
    public static final short ID_EmptyMessage = 2;
    public static final short ID_EODMessage = 3;
    public static final short ID_SecondOHLCMessage = 4;
    public static final short ID_MinuteOHLCMessage = 5;
    public static final short ID_HourOHLCMessage = 6;
    public static final short ID_DayOHLCMessage = 7;
    public static final short ID_GetLiveOHLCsRequestMessage = 8;
    public static final short ID_GetLiveOHLCsResponseMessage = 9;
    public static final short ID_GetLiveTradeAggregatesRequestMessage = 10;
    public static final short ID_GetLiveTradeAggregatesResponseMessage = 11;

    /**
     * The config is not read; each call returns a new factory, which holds no state.
     */
    public static MessageFactory create(Properties config) {
        return new MessageFactory();
    }

    @Override
    public short getOfid() {
        return OFID;
    }

    /** A message of the given type, with the store's id, read from the packet's body. */
    @Override
    public IStoreObject create(short type, UUID id, IStoreObject.EncodingType encoding, PktPacket packet) {
        // The cast relies on the created message extending RogNode, as the message classes here
        // do; undispose gives it the store's id before the body is read.
        final RogNode message = (RogNode)create(type);
        message.undispose(id);
        // Returns the message itself, since deserialize returns this.
        return message.deserialize(packet);
    }

    @Override
    public short getVfid() {
        return VFID;
    }

    @Override
    public MessageView create(short type) {
        // Only the eleven ids above are accepted; any other value falls to the default and throws.
        switch (type) {
            case ID_SIPTradeMessage: return SIPTradeMessage.create();
            case ID_EmptyMessage: return EmptyMessage.create();
            case ID_EODMessage: return EODMessage.create();
            case ID_SecondOHLCMessage: return SecondOHLCMessage.create();
            case ID_MinuteOHLCMessage: return MinuteOHLCMessage.create();
            case ID_HourOHLCMessage: return HourOHLCMessage.create();
            case ID_DayOHLCMessage: return DayOHLCMessage.create();
            case ID_GetLiveOHLCsRequestMessage: return GetLiveOHLCsRequestMessage.create();
            case ID_GetLiveOHLCsResponseMessage: return GetLiveOHLCsResponseMessage.create();
            case ID_GetLiveTradeAggregatesRequestMessage: return GetLiveTradeAggregatesRequestMessage.create();
            case ID_GetLiveTradeAggregatesResponseMessage: return GetLiveTradeAggregatesResponseMessage.create();
            default: throw new RuntimeException("unknown message type: " + type);
        }
    }

    /** A message of the given type read from its serialized bytes (encoding 6, a byte[]). */
    @Override
    public MessageView wrap(short type, int encoding, Object serialized) {
        // Encoding 6 is the only one supported; it is checked before the type, so a bad encoding
        // fails even for a known type.
        if (encoding != 6)
            throw new RuntimeException("unknown encoding type: " + encoding);
        // A null is reported by the word "null" in the message, since it has no class name to
        // show.
        if (!(serialized instanceof byte[]))
            throw new RuntimeException("unsupported serialized form '" + (serialized == null ? "null" : serialized.getClass().getName()) + "'");
        final byte[] b = (byte[])serialized;
        switch (type) {
            // Each case reads the whole array, from offset 0 to b.length.
            case ID_SIPTradeMessage: return SIPTradeMessage.create().deserializeFrom(b, 0, b.length);
            case ID_EmptyMessage: return EmptyMessage.create().deserializeFrom(b, 0, b.length);
            case ID_EODMessage: return EODMessage.create().deserializeFrom(b, 0, b.length);
            case ID_SecondOHLCMessage: return SecondOHLCMessage.create().deserializeFrom(b, 0, b.length);
            case ID_MinuteOHLCMessage: return MinuteOHLCMessage.create().deserializeFrom(b, 0, b.length);
            case ID_HourOHLCMessage: return HourOHLCMessage.create().deserializeFrom(b, 0, b.length);
            case ID_DayOHLCMessage: return DayOHLCMessage.create().deserializeFrom(b, 0, b.length);
            case ID_GetLiveOHLCsRequestMessage: return GetLiveOHLCsRequestMessage.create().deserializeFrom(b, 0, b.length);
            case ID_GetLiveOHLCsResponseMessage: return GetLiveOHLCsResponseMessage.create().deserializeFrom(b, 0, b.length);
            case ID_GetLiveTradeAggregatesRequestMessage: return GetLiveTradeAggregatesRequestMessage.create().deserializeFrom(b, 0, b.length);
            case ID_GetLiveTradeAggregatesResponseMessage: return GetLiveTradeAggregatesResponseMessage.create().deserializeFrom(b, 0, b.length);
            // Thrown only after the encoding and form checks have passed.
            default: throw new RuntimeException("unknown message type: " + type);
        }
    }
}
