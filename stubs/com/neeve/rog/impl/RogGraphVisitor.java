// Stand-in for the messaging platform: visits the fields of nodes in an object graph.
package com.neeve.rog.impl;

import com.neeve.rog.IRogNode;

public interface RogGraphVisitor {
    void visitField(IRogNode node, String name, Object value);
}
