// Stand-in for the messaging platform: a first-in first-out collection node.
package com.neeve.rog;

import com.neeve.lang.XIterator;

public interface IRogQueue<V extends IRogNode> {
    boolean offer(V value);
    V poll();
    XIterator<V> iterator();
}
