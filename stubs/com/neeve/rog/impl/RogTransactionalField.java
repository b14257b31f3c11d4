// Stand-in for the messaging platform: base of the generated per-field reflectors of a node class.
package com.neeve.rog.impl;

import com.neeve.rog.IRogFieldReflector;

import java.io.Serializable;

public abstract class RogTransactionalField<N, T> implements IRogFieldReflector<N, T>, Serializable {
    private static final long serialVersionUID = 1L;

    private final long fieldId;
    private final String name;
    private final Class<T> valueType;

    protected RogTransactionalField(final long fieldId, final String name, final Class<N> nodeType, final String property,
                                    final Class<T> valueType, final Class<?> elementType) {
        this.fieldId = fieldId;
        this.name = name;
        this.valueType = valueType;
    }

    public final long getFieldId() { return fieldId; }
    public final String getName() { return name; }
    public final Class<T> getValueType() { return valueType; }

    @Override
    public String toString() {
        return name + "#" + fieldId;
    }
}
