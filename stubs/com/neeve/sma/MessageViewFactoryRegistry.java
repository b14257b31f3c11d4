// Stand-in for the messaging platform: finds the message factory of a factory id and turns bytes back into typed messages.
package com.neeve.sma;

import java.util.concurrent.ConcurrentHashMap;

public final class MessageViewFactoryRegistry {
    private static final MessageViewFactoryRegistry INSTANCE = new MessageViewFactoryRegistry();
    private static final int ENCODING = 6;

    private final ConcurrentHashMap<Short, MessageViewFactory> factories = new ConcurrentHashMap<>();

    public static MessageViewFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public void registerMessageViewFactory(final MessageViewFactory factory) {
        factories.put(factory.getVfid(), factory);
    }

    public MessageView wrap(final short vfid, final short type, final byte[] bytes) {
        final MessageViewFactory factory = factories.get(vfid);
        if (factory == null) {
            throw new IllegalStateException("no message factory registered for factory id " + vfid);
        }
        return factory.wrap(type, ENCODING, bytes);
    }
}
