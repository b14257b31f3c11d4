// Stand-in for the messaging platform: a collection node keyed by string.
package com.neeve.rog;

import com.neeve.lang.XString;

import java.util.Collection;

public interface IRogStringMap<V extends IRogNode> {
    V get(XString key);
    V put(XString key, V value);
    V remove(XString key);
    int size();
    Collection<V> values();
}
