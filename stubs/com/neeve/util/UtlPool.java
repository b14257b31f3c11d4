// Stand-in for the messaging platform: a pool of reusable items; items past its capacity go to an eviction receiver.
package com.neeve.util;

import java.util.Arrays;

public final class UtlPool<T extends UtlPool.Item<T>> {
    public interface Item<T extends Item<T>> {
        /** Readies a pooled item for reuse. */
        T init();
        T setPool(UtlPool<T> pool);
    }

    public interface Factory<T> {
        T createItem(Object argument);
        T[] createItemArray(int size);
    }

    public interface EvictedItemReceiver<T> {
        void process(T evicted);
    }

    public static final class Params {
        private boolean threaded;
        private int maxCapacity = 1024;

        public static Params create() {
            return new Params();
        }

        /** A threaded pool may be used from several threads at once. */
        public Params setThreaded(final boolean threaded) {
            this.threaded = threaded;
            return this;
        }

        public Params setMaxCapacity(final int maxCapacity) {
            this.maxCapacity = maxCapacity;
            return this;
        }

        public int getMaxCapacity() {
            return maxCapacity;
        }
    }

    private final Factory<T> factory;
    private final boolean threaded;
    private final int maxCapacity;
    private T[] free;
    private int size;
    private EvictedItemReceiver<T> evictedItemReceiver;

    private UtlPool(final Factory<T> factory, final Params params) {
        this.factory = factory;
        this.threaded = params.threaded;
        this.maxCapacity = params.maxCapacity;
        this.free = factory.createItemArray(Math.min(16, maxCapacity));
    }

    public static <T extends Item<T>> UtlPool<T> create(final String type, final String name, final Factory<T> factory, final Params params) {
        return new UtlPool<T>(factory, params);
    }

    public UtlPool<T> setEvictedItemReceiver(final EvictedItemReceiver<T> receiver) {
        evictedItemReceiver = receiver;
        return this;
    }

    private T take() {
        if (size == 0) {
            return null;
        }
        final T item = free[--size];
        free[size] = null;
        return item;
    }

    private boolean keep(final T item) {
        if (size == maxCapacity) {
            return false;
        }
        if (size == free.length) {
            free = Arrays.copyOf(free, Math.min(maxCapacity, free.length * 2 + 1));
        }
        free[size++] = item;
        return true;
    }

    /** A free item, readied by init(), or else a new one made from argument by the factory. */
    public T get(final Object argument) {
        final T item;
        if (threaded) {
            synchronized (this) {
                item = take();
            }
        } else {
            item = take();
        }
        return item != null ? item.init() : factory.createItem(argument).setPool(this);
    }

    /** Returns an item to the pool; when the pool is full it is handed to the eviction receiver. */
    public void put(final T item) {
        final boolean kept;
        if (threaded) {
            synchronized (this) {
                kept = keep(item);
            }
        } else {
            kept = keep(item);
        }
        if (!kept && evictedItemReceiver != null) {
            evictedItemReceiver.process(item);
        }
    }
}
