// Stand-in for the messaging platform: data-model runtime settings (storage policy, pool sizes) read from Config.
package com.neeve.adm.runtime;

import com.neeve.config.Config;
import com.neeve.util.UtlPool;

public final class AdmRuntime {
    /** Grows the native block at addr to at least newCapacity bytes; returns its (possibly new) address. */
    public interface BufferSizer {
        long ensureCapacity(long addr, int newCapacity);
    }

    /** Which forms of an entity are kept: its serialized bytes, its pojo, or both. */
    public enum DataStoragePolicy { SerializedAndPojo, OnlySerialized, OnlyPojo, SerializedOrPojo }

    private AdmRuntime() {}

    // -Dnv.adm.<class>.storagepolicy overrides -Dnv.adm.<messages|state>.storagepolicy; default SerializedAndPojo.
    private static DataStoragePolicy policy(final String kind, final Class<?> type) {
        final String def = Config.getValue("nv.adm." + kind + ".storagepolicy", DataStoragePolicy.SerializedAndPojo.name());
        return DataStoragePolicy.valueOf(Config.getValue("nv.adm." + type.getName() + ".storagepolicy", def));
    }

    public static DataStoragePolicy getDataStoragePolicyForMessages(final Class<?> type) {
        return policy("messages", type);
    }

    public static DataStoragePolicy getDataStoragePolicyForState(final Class<?> type) {
        return policy("state", type);
    }

    // -Dnv.pool.<class>.capacity overrides -Dnv.pool.capacity: the most free items a pool keeps.
    public static UtlPool.Params configurePoolParams(final Class<?> type, final UtlPool.Params params) {
        final int def = Config.getValue("nv.pool.capacity", params.getMaxCapacity());
        return params.setMaxCapacity(Config.getValue("nv.pool." + type.getName() + ".capacity", def));
    }
}
