// Stand-in for the messaging platform: an element of a string map that knows its own key.
package com.neeve.rog;

import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;

public interface IRogStringMapElement {
    void cacheXStringMapKeyFrom(XStringDeserializer key);
    XString getXStringMapKey();
}
