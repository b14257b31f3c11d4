// Stand-in for the messaging platform: an element of a string map that knows its own key.
package com.neeve.rog;

import com.neeve.lang.XString;

public interface IRogStringMapElement {
    XString getXStringMapKey();
}
