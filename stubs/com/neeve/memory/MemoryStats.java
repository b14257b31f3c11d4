// Stand-in for the messaging platform: counts allocations, reuse, disposals and leaks per entity class and per kind.
package com.neeve.memory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

public final class MemoryStats {
    public enum EntityType { Entity, Message, Collection }

    /** Data counters are in bytes, the others in objects; Reused counts the allocations served from a pool. */
    public enum Counter {
        Allocated, Reused, Disposed, Leaked, DataAllocated, DataDisposed,
        PojoAllocated, PojoReused, PojoDisposed, PojoLeaked,
        SerializerAllocated, SerializerReused, SerializerDisposed, SerializerLeaked,
        DeserializerAllocated, DeserializerReused, DeserializerDisposed, DeserializerLeaked
    }

    private static final MemoryStats INSTANCE = new MemoryStats();
    private static final int N = Counter.values().length;

    // keyed by entity Class (per class) and by EntityType (per kind)
    private final ConcurrentHashMap<Object, AtomicLongArray> counts = new ConcurrentHashMap<>();

    public static MemoryStats getInstance() {
        return INSTANCE;
    }

    /** The count for an entity class or an EntityType. */
    public long get(final Object classOrKind, final Counter counter) {
        final AtomicLongArray a = counts.get(classOrKind);
        return a == null ? 0 : a.get(counter.ordinal());
    }

    private void add(final Class<?> c, final EntityType t, final Counter k, final long n) {
        counts.computeIfAbsent(c, x -> new AtomicLongArray(N)).addAndGet(k.ordinal(), n);
        counts.computeIfAbsent(t, x -> new AtomicLongArray(N)).addAndGet(k.ordinal(), n);
    }

    private void allocated(final Class<?> c, final EntityType t, final Counter k, final Counter reuse, final boolean reused) {
        add(c, t, k, 1);
        if (reused) {
            add(c, t, reuse, 1);
        }
    }

    public void onEntityAllocated(final Class<?> c, final EntityType t, final boolean reused) { allocated(c, t, Counter.Allocated, Counter.Reused, reused); }
    public void onEntityDisposed(final Class<?> c, final EntityType t, final boolean explicit) { add(c, t, Counter.Disposed, 1); }
    public void onEntityLeaked(final Class<?> c, final EntityType t) { add(c, t, Counter.Leaked, 1); }
    public void onEntityDataAllocated(final Class<?> c, final EntityType t, final int bytes) { add(c, t, Counter.DataAllocated, bytes); }
    public void onEntityDataDisposed(final Class<?> c, final EntityType t, final int bytes, final boolean explicit) { add(c, t, Counter.DataDisposed, bytes); }
    public void onEntityPojoAllocated(final Class<?> c, final EntityType t, final boolean reused) { allocated(c, t, Counter.PojoAllocated, Counter.PojoReused, reused); }
    public void onEntityPojoDisposed(final Class<?> c, final EntityType t, final boolean explicit) { add(c, t, Counter.PojoDisposed, 1); }
    public void onEntityPojoLeaked(final Class<?> c, final EntityType t) { add(c, t, Counter.PojoLeaked, 1); }
    public void onEntitySerializerAllocated(final Class<?> c, final EntityType t, final boolean reused) { allocated(c, t, Counter.SerializerAllocated, Counter.SerializerReused, reused); }
    public void onEntitySerializerDisposed(final Class<?> c, final EntityType t, final boolean explicit) { add(c, t, Counter.SerializerDisposed, 1); }
    public void onEntitySerializerLeaked(final Class<?> c, final EntityType t) { add(c, t, Counter.SerializerLeaked, 1); }
    public void onEntityDeserializerAllocated(final Class<?> c, final EntityType t, final boolean reused) { allocated(c, t, Counter.DeserializerAllocated, Counter.DeserializerReused, reused); }
    public void onEntityDeserializerDisposed(final Class<?> c, final EntityType t, final boolean explicit) { add(c, t, Counter.DeserializerDisposed, 1); }
    public void onEntityDeserializerLeaked(final Class<?> c, final EntityType t) { add(c, t, Counter.DeserializerLeaked, 1); }
}
