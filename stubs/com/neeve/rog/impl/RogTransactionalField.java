// Stand-in for the messaging platform: base of the generated per-field reflectors of a node class.
package com.neeve.rog.impl;

import com.neeve.rog.IRogFieldReflector;

import java.io.Serializable;

public abstract class RogTransactionalField<N, T> implements IRogFieldReflector<N, T>, Serializable {
    private static final long serialVersionUID = 1L;

    protected RogTransactionalField(final long fieldId, final String name, final Class<N> nodeType, final String property,
                                    final Class<T> valueType, final Class<?> elementType) {
    }
}
