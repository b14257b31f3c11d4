// Stand-in for the messaging platform: a client that sends requests to an engine in this process and waits for their replies.
package com.neeve.client;

import com.neeve.aep.AepEngine;
import com.neeve.config.Config;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactoryRegistry;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractClient {
    private record Reply(short vfid, short type, byte[] bytes) {}

    private final AepEngine _engine;
    private final AtomicLong _ids = new AtomicLong();
    private final Map<Long, CompletableFuture<Reply>> _pending = new ConcurrentHashMap<>();

    /** Binds to the engine registered under serviceName in this process. */
    protected AbstractClient(String serviceName, String clientName, String instanceId) {
        _engine = AepEngine.get(serviceName);
        if (_engine == null)
            throw new IllegalStateException("client " + clientName + "-" + instanceId + ": no engine '" + serviceName + "' runs in this process");
    }

    /**
     * Queues request on the engine under a new id and returns the id. Both forms queue the same
     * way; async only says who waits: a blocking caller calls waitForResponse at once, an async
     * one later (or never).
     */
    public long sendRequest(MessageView request, boolean async) {
        long id = _ids.incrementAndGet();
        _pending.put(id, new CompletableFuture<>());
        _engine.receiveRequest(request, this, id);
        return id;
    }

    /** Blocks for the reply to request id and returns it as a typed message; RuntimeException on timeout. */
    public MessageView waitForResponse(long id, int timeoutMs) {
        CompletableFuture<Reply> future = _pending.get(id);
        if (future == null)
            throw new IllegalArgumentException("no request " + id + " awaits a reply");
        try {
            Reply r = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            return MessageViewFactoryRegistry.getInstance().wrap(r.vfid(), r.type(), r.bytes());
        } catch (TimeoutException e) {
            throw new RuntimeException("no reply to request " + id + " within " + timeoutMs + "ms");
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            _pending.remove(id);
        }
    }

    public int getResponseTimeout() {
        return Config.getValue("nv.client.responsetimeout", 5000);
    }

    /** Called by the engine's sender with the serialized reply to request id. */
    public void receiveReply(long id, short vfid, short type, byte[] bytes) {
        CompletableFuture<Reply> future = _pending.get(id);
        if (future != null)
            future.complete(new Reply(vfid, type, bytes));
    }
}
