// Stand-in for the messaging platform: resolves dotted property paths through public bean getters.
package com.neeve.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

public final class UtlReflection {
    private UtlReflection() {}

    private static Method getter(final Class<?> type, final String property) {
        if (property.isEmpty()) {
            return null;
        }
        final String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (final String prefix : new String[] {"get", "is"}) {
            try {
                final Method m = type.getMethod(prefix + cap);
                if (m.getReturnType() != void.class) {
                    return m;
                }
            } catch (final NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }

    public static boolean hasPath(final Object node, final String path) {
        return node != null && getUnwrappedReturnType(node.getClass(), path) != null;
    }

    /** The type of the last getter of the path, wrapper types given as their primitive; null if a getter is missing. */
    public static Class<?> getUnwrappedReturnType(Class<?> type, final String path) {
        for (final String property : path.split("\\.")) {
            final Method m = getter(type, property);
            if (m == null) {
                return null;
            }
            type = m.getReturnType();
        }
        return MethodType.methodType(type).unwrap().returnType();
    }

    /** The value at path[start..] from obj, or null when a getter is missing or a value on the way is null. */
    public static Object getProperty(Object obj, final int start, final String[] path) {
        for (int i = start; i < path.length && obj != null; i++) {
            final Method m = getter(obj.getClass(), path[i]);
            if (m == null) {
                return null;
            }
            try {
                obj = m.invoke(obj);
            } catch (final ReflectiveOperationException e) {
                throw new RuntimeException("cannot read '" + path[i] + "' of " + obj.getClass().getName(), e);
            }
        }
        return obj;
    }
}
