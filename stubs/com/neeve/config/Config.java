// Stand-in for the messaging platform: configuration values read from system properties.
package com.neeve.config;

public final class Config {
    private Config() {}

    private static String raw(final String name) {
        final String v = System.getProperty(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    public static String getValue(final String name, final String def) {
        final String v = raw(name);
        return v == null ? def : v;
    }

    public static boolean getValue(final String name, final boolean def) {
        final String v = raw(name);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public static int getValue(final String name, final int def) {
        final String v = raw(name);
        return v == null ? def : Integer.parseInt(v);
    }

    /** -Dnv.conservememory=true: entities free their buffers and helpers when cleared. */
    public static boolean conserveMemory() {
        return getValue("nv.conservememory", false);
    }
}
