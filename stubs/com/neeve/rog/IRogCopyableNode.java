// Stand-in for the messaging platform: a node that can copy itself.
package com.neeve.rog;

public interface IRogCopyableNode<T> {
    T copy();
}
