// Stand-in for the messaging platform: reads and writes one field of a node by name.
package com.neeve.rog;

import com.neeve.lang.XString;

public interface IRogFieldReflector<N, T> {
    void setValue(N node, T value);
    boolean hasValue(N node);
    T getValue(N node);
    boolean appendValueTo(N node, XString target);
}
