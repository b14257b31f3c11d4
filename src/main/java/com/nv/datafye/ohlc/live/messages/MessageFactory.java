/*
 * Builds pooled AlarmMessage instances and turns serialized forms into them, acting as both a
 * store-object factory and a message-view factory. Every creation path goes through
 * createAlarmMessage(oid). That method uses a per-thread argument object to fetch an instance from
 * the AlarmMessage entity pool, and only calls undispose on instances the pool did not just
 * create. The store path accepts only Quark encoding, and the view path accepts only encoding 6.
 * Both accept only type ID_AlarmMessage, and any checked exception is rethrown wrapped in a
 * RuntimeException.
 */
package com.nv.datafye.ohlc.live.messages;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.io.IOBufferPacket;
import com.neeve.io.IONativePacket;
import com.neeve.ods.IStoreObject;
import com.neeve.ods.IStoreObjectFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactory;

import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Factory for Message
 */
@AdmGenerated(encoding = "quark", 
	compatLevel = "5.0.0", 
	admVersion = "nvx-rumi-adm v4.0 (build 525)", 
	date = "3/15/24, 10:15 AM", 
	buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)")
public final class MessageFactory implements IStoreObjectFactory, MessageViewFactory {
	/**
	 * The Properties argument is ignored, and each call returns a new factory.
	 */
	public static final MessageFactory create(Properties config) {
	    return new MessageFactory();
    }

	/**
	 * getOfid returns this value and getVfid returns VFID; both hold the same number.
	 */
	public static final short OFID = -701;
	public static final short VFID = -701;
	public static final short TFID = 0;
	/**
	 * JSON indentation is read from nv.indent.json (default false) only once, when the class is
	 * initialized. Changing that setting later has no effect on this mapper.
	 */
	static final ObjectMapper mapper = new ObjectMapper()
		// annotation introspector
		.configure(MapperFeature.USE_ANNOTATIONS, true)
		// auto detect (we want explicit opt in)
		.configure(MapperFeature.AUTO_DETECT_GETTERS, false)
		.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
		.configure(MapperFeature.AUTO_DETECT_FIELDS, false)
		.configure(MapperFeature.AUTO_DETECT_SETTERS, false)
		.configure(MapperFeature.AUTO_DETECT_CREATORS, false)
		.configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
		// deserialization handling of unknown properties and values
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
		// serialization handling of empty beans
		.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        // density of json
        .configure(SerializationFeature.INDENT_OUTPUT, Config.getValue("nv.indent.json", false));

	// ADM entity type ids
	public static final short ID_AlarmMessage = 1;

    /**
     * Creates a Message
     *
     * @return the instance of the Message
     */
    public static final com.nv.datafye.ohlc.live.messages.AlarmMessage createAlarmMessage(final UUID oid) {
		// The per-thread argument object is reused on every call, so no argument is allocated per
		// message. init(oid) loads the oid before the pool lookup, and the pool sets wasCreated to
		// tell a new instance from a recycled one.
		final AlarmMessage.AlarmMessagePoolFactoryItemCreateArgument arg = _alarmMessagePoolGetArgument.get();
		final com.nv.datafye.ohlc.live.messages.AlarmMessage val = com.nv.datafye.ohlc.live.messages.AlarmMessage._entityPool.get(arg.init(oid));
		// A newly created instance was built from arg, which already carries the oid. Only a
		// recycled instance needs undispose(oid).
		if (!arg.wasCreated) {
			val.undispose(oid);
		}
		return val;
    }

    /**
     * Creates a Message
     *
     * @return the instance of the Message
     */
    public static final com.nv.datafye.ohlc.live.messages.AlarmMessage createAlarmMessage() {
    	// A null oid is passed, as on every message-view path in this class.
    	return createAlarmMessage(null);
    }

    /**
     * Creates a Message from Json data
     *
     * @return the instance of the Message
     */
    public static final com.nv.datafye.ohlc.live.messages.AlarmMessage createAlarmMessageFromJson(final String json) {
		// The JSON is read into a pooled instance, and the result of deserializeFromJson is
		// returned.
		return createAlarmMessage().deserializeFromJson(json);
    }

    /**
     * Creates a Message from raw Json data
     *
     * @return the instance of the Message
     */
    public static final com.nv.datafye.ohlc.live.messages.AlarmMessage createAlarmMessageFromRawJson(final String json) {
		return createAlarmMessage().deserializeFromRawJson(json);
    }

    /**
     * Each thread gets its own argument object, so concurrent creates cannot overwrite each
     * other's oid or wasCreated flag.
     */
    private static final ThreadLocal<AlarmMessage.AlarmMessagePoolFactoryItemCreateArgument> _alarmMessagePoolGetArgument = new ThreadLocal<AlarmMessage.AlarmMessagePoolFactoryItemCreateArgument>() {
		@Override
		protected final AlarmMessage.AlarmMessagePoolFactoryItemCreateArgument initialValue() {
			return new AlarmMessage.AlarmMessagePoolFactoryItemCreateArgument();
		}
	};

	@Override
	public final short getOfid() {
		return OFID;
	}

	/**
	 * Used on the store path. For example, objectType 1 with Quark encoding yields an AlarmMessage
	 * that carries the supplied oid and is filled from the packet. Any other type or encoding
	 * throws RuntimeException.
	 */
	@Override
	public final IStoreObject create(final short objectType, final UUID oid, final IStoreObject.EncodingType encoding, final PktPacket packet) {
		try {
			switch(encoding) {
			case Quark:
				switch(objectType) {
				case ID_AlarmMessage:
					return createAlarmMessage(oid).deserialize(packet);
				default:
					throw new RuntimeException("unknown object type: " + objectType);
				}
			default:
				throw new RuntimeException("unknown encoding type: " + encoding);
			}
		} catch (final Exception ex) {
			// A RuntimeException is rethrown unchanged; a checked exception is wrapped so the
			// method needs no throws clause.
			throw (ex instanceof RuntimeException) ? (RuntimeException)ex : new RuntimeException(ex);
		}
	}

	@Override
	public final short getVfid() {
		return VFID;
	}

	/**
	 * Returns an empty pooled AlarmMessage with a null oid, or throws for any other type id.
	 */
	@Override
	public final MessageView create(final short objectType) {
		try {
			switch(objectType) {
			case ID_AlarmMessage:
				return createAlarmMessage();
			default:
				throw new RuntimeException("unknown messsage type: " + objectType);
			}
		} catch (final Exception ex) {
			throw (ex instanceof RuntimeException) ? (RuntimeException)ex : new RuntimeException(ex);
		}
	}

	/**
	 * The message is chosen by the runtime class of serializedForm, tested in a fixed order:
	 * native packet, buffer packet, PktPacket, byte array, then ByteBuffer.
	 */
	@Override
	public final MessageView wrap(final short objectType, final int encoding, final Object serializedForm) {
		try {
			switch(encoding) {
			case 6: // quark
				if (serializedForm instanceof IONativePacket) {
					// Process native ionative packet
					switch(objectType) {
					case ID_AlarmMessage:
						// Reads from the native packet's address, starting at its offset, for its
						// length.
						return createAlarmMessage(null).deserializeFrom((((IONativePacket)serializedForm).addr), (((IONativePacket)serializedForm).offset), (((IONativePacket)serializedForm).length));
					default:
						throw new RuntimeException("unknown message type: " + objectType);
					}
				} else if (serializedForm instanceof IOBufferPacket) {
					// Process iobufferpacket
					switch(objectType) {
					case ID_AlarmMessage:
						return createAlarmMessage(null).deserializeFrom((((IOBufferPacket)serializedForm).buf), (((IOBufferPacket)serializedForm).offset), (((IOBufferPacket)serializedForm).length));
					default:
						throw new RuntimeException("unknown message type: " + objectType);
					}
				} else if (serializedForm instanceof PktPacket) {
					// Process pktpacket
					switch(objectType) {
					case ID_AlarmMessage:
						return createAlarmMessage(null).deserializeFrom((PktPacket)serializedForm);
					default:
						throw new RuntimeException("unknown message type: " + objectType);
					}
				} else if(serializedForm instanceof byte[]) {
					// Process byte[]
					switch(objectType) {
					case ID_AlarmMessage:
						// The whole array is read. A 40-byte array is read from offset 0 for 40
						// bytes.
						return createAlarmMessage(null).deserializeFrom((byte[])serializedForm, 0, (((byte[])serializedForm).length));
					default:
						throw new RuntimeException("unknown object type: " + objectType);
					}
				} else if(serializedForm instanceof ByteBuffer) {
					// Process bytebuffer
					switch(objectType) {
					case ID_AlarmMessage:
						return createAlarmMessage(null).deserializeFrom((ByteBuffer)serializedForm);
					default:
						throw new RuntimeException("unknown object type: " + objectType);
					}
				} else {
					// A null serializedForm also ends up here. Calling getClass on null throws
					// NullPointerException, and the catch block rethrows it unchanged.
					throw new RuntimeException("unsupported serialized form '" + serializedForm.getClass().getName() + "' for XBUF encoded message");
				}
			default:
				throw new RuntimeException("unknown encoding type: " + encoding);
			}
		} catch (final Exception ex) {
			throw (ex instanceof RuntimeException) ? (RuntimeException)ex : new RuntimeException(ex);
		}
	}
}
