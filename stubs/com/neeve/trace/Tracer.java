// Stand-in for the messaging platform: named tracer printing lines at or above the level set by -D<name>.trace (default info).
package com.neeve.trace;

import com.neeve.config.Config;

import java.time.LocalDateTime;
import java.util.concurrent.ConcurrentHashMap;

public final class Tracer {
    /** From most to least severe. */
    public enum Level { SEVERE, WARNING, INFO, CONFIG, VERBOSE, DEBUG }

    private static final ConcurrentHashMap<String, Tracer> TRACERS = new ConcurrentHashMap<>();

    public final boolean verbose;
    public final boolean debug;
    private final String name;
    private final Level level;

    private Tracer(final String name) {
        this.name = name;
        this.level = Level.valueOf(Config.getValue(name + ".trace", "info").toUpperCase());
        verbose = on(Level.VERBOSE);
        debug = on(Level.DEBUG);
    }

    public static Tracer get(final String name) {
        return TRACERS.computeIfAbsent(name, Tracer::new);
    }

    private boolean on(final Level l) {
        return l.compareTo(level) <= 0;
    }

    public void log(final String message, final Level l) {
        if (on(l)) {
            System.out.println(LocalDateTime.now() + " [" + name + "] " + l + ": " + message);
        }
    }
}
