// Stand-in for the messaging platform: sends an engine's messages over the in-process bus (publish to listeners, reply to clients).
package com.neeve.aep;

import com.neeve.sma.MessageView;

import java.util.function.Consumer;

public final class AepMessageSender {
    private final AepEngine _engine;

    AepMessageSender(AepEngine engine) {
        _engine = engine;
    }

    /** Publishes: each listener of the engine gets a typed copy rebuilt from the serialized bytes. */
    public void sendMessage(MessageView message) {
        MessageView copy = AepEngine.rewrap(message);
        for (Consumer<MessageView> listener : _engine._listeners)
            listener.accept(copy);
    }

    /** Sends the serialized reply to the client that sent request (dropped with a warning if none did). */
    public void sendReply(MessageView request, MessageView reply) {
        AepEngine.Requester from = _engine._requesters.remove(request);
        if (from == null)
            System.err.println("sendReply: no client waits for " + request.getClass().getSimpleName() + ", reply dropped");
        else
            from.client().receiveReply(from.id(), reply.getVfid(), reply.getType(), reply.serializeToByteArray());
    }
}
