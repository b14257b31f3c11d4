// Stand-in for the messaging platform: hosts an app by its annotations and runs its handlers on one dispatch thread (no replication, no network).
package com.neeve.aep;

import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.aep.annotations.EventHandler;
import com.neeve.aep.event.AepMessagingPrestartEvent;
import com.neeve.client.AbstractClient;
import com.neeve.server.app.annotations.AppInjectionPoint;
import com.neeve.server.app.annotations.AppStateFactoryAccessor;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactory;
import com.neeve.sma.MessageViewFactoryRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class AepEngine {
    public enum HAPolicy { StateReplication }

    /** Who sent a request, so that sendReply can route the reply back. */
    record Requester(AbstractClient client, long id) {}

    /** A queued task: ordered by due time, FIFO (by sequence) among equal due times. */
    private record Entry(long due, long seq, Runnable task) implements Delayed {
        public long getDelay(TimeUnit unit) {
            return unit.convert(due - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        public int compareTo(Delayed o) {
            Entry e = (Entry)o;
            return due != e.due ? Long.compare(due - e.due, 0) : Long.compare(seq, e.seq);
        }
    }

    private static final Map<String, AepEngine> _engines = new ConcurrentHashMap<>();

    private final String _name;
    private final Object _app;
    private final Map<Class<?>, Method> _handlers = new HashMap<>();
    private final DelayQueue<Entry> _queue = new DelayQueue<>();
    private final AtomicLong _seq = new AtomicLong();
    final List<Consumer<MessageView>> _listeners = new CopyOnWriteArrayList<>();
    final Map<MessageView, Requester> _requesters = Collections.synchronizedMap(new IdentityHashMap<>());
    private IAepApplicationStateFactory _stateFactory;
    private Object _state;
    private volatile Thread _thread;
    private volatile boolean _running;

    private AepEngine(String name, Object app) {
        _name = name;
        _app = app;
        AepMessageSender sender = new AepMessageSender(this);
        try {
            for (Method m : app.getClass().getMethods()) {
                m.setAccessible(true);
                if (m.isAnnotationPresent(AppInjectionPoint.class)) {
                    Class<?> p = m.getParameterTypes()[0];
                    Object value = p.isInstance(this) ? this : p.isInstance(sender) ? sender : null;
                    if (value == null)
                        throw new IllegalArgumentException("cannot inject a " + p.getName() + " into " + m);
                    m.invoke(app, value);
                } else if (m.isAnnotationPresent(AppStateFactoryAccessor.class)) {
                    _stateFactory = (IAepApplicationStateFactory)m.invoke(app);
                } else if (m.isAnnotationPresent(EventHandler.class)) {
                    Class<?> type = m.getParameterTypes()[0];
                    _handlers.put(type, m);
                    AdmFactoryInfo info = type.getAnnotation(AdmFactoryInfo.class);
                    if (info != null)
                        MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(newFactory(info.factoryClass()));
                }
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException("hosting " + app.getClass().getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("hosting " + app.getClass().getName() + " failed", e);
        }
    }

    private static MessageViewFactory newFactory(Class<?> c) throws ReflectiveOperationException {
        try {
            return (MessageViewFactory)c.getMethod("create", Properties.class).invoke(null, new Properties());
        } catch (NoSuchMethodException e) {
            return (MessageViewFactory)c.getDeclaredConstructor().newInstance();
        }
    }

    /** A typed copy of m rebuilt from its serialized bytes, as a message crossing the bus arrives. */
    static MessageView rewrap(MessageView m) {
        return MessageViewFactoryRegistry.getInstance().wrap(m.getVfid(), m.getType(), m.serializeToByteArray());
    }

    /** Hosts app (injection points, state factory, handlers) and registers the engine under name. */
    public static AepEngine create(String name, Object app) {
        AepEngine engine = new AepEngine(name, app);
        _engines.put(name, engine);
        return engine;
    }

    public static AepEngine get(String name) {
        return _engines.get(name);
    }

    /** Starts the dispatch thread: state, prestart event, first message, then the queue. */
    public void start() {
        _running = true;
        _thread = new Thread(this::run, "engine-" + _name);
        _thread.setDaemon(true);
        _thread.start();
    }

    /** Ends the dispatch thread once everything already due has been dispatched. */
    public void stop() {
        Thread t = _thread;
        if (t == null)
            return;
        queue(0, () -> _running = false);
        if (Thread.currentThread() != t) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run() {
        _state = _stateFactory == null ? null : _stateFactory.createState(null);
        AepMessagingPrestartEvent prestart = new AepMessagingPrestartEvent();
        dispatch(prestart);
        if (prestart.getFirstMessage() != null)
            dispatch(prestart.getFirstMessage());
        while (_running) {
            try {
                _queue.take().task().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void dispatch(Object event) {
        Method h = _handlers.get(event.getClass());
        if (h == null) {
            if (event instanceof MessageView)
                System.err.println(_name + ": no handler for " + event.getClass().getName());
            return;
        }
        try {
            if (h.getParameterCount() == 2)
                h.invoke(_app, event, _state);
            else
                h.invoke(_app, event);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void queue(long delayMs, Runnable task) {
        _queue.add(new Entry(System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayMs), _seq.getAndIncrement(), task));
    }

    /** Dispatches message (the object itself) after delayMs. */
    public AepScheduleEvent scheduleMessage(MessageView message, int delayMs) {
        queue(delayMs, () -> dispatch(message));
        return new AepScheduleEvent(delayMs);
    }

    /** Queues message (the object itself) for dispatch now. */
    public void injectMessage(MessageView message) {
        queue(0, () -> dispatch(message));
    }

    /** A message from the bus (the feed): a typed copy rebuilt from its bytes is queued for dispatch. */
    public void receiveMessage(MessageView message) {
        receiveRequest(message, null, 0);
    }

    /** As receiveMessage, remembering client and id so that the handler's sendReply reaches that client. */
    public void receiveRequest(MessageView request, AbstractClient client, long id) {
        MessageView copy = rewrap(request);
        if (client != null)
            _requesters.put(copy, new Requester(client, id));
        queue(0, () -> dispatch(copy));
    }

    /** Every message the app publishes reaches listener as a typed copy rebuilt from its bytes. */
    public void addMessageListener(Consumer<MessageView> listener) {
        _listeners.add(listener);
    }

    /** Runs task on the dispatch thread (directly if called from it or when not running) and returns its result. */
    public <T> T execute(Callable<T> task) {
        Thread t = _thread;
        if (t == null || !t.isAlive() || Thread.currentThread() == t) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        queue(0, future);
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
}
