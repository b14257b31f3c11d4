// Stand-in for the messaging platform: a node that keeps its child nodes by field id.
package com.neeve.rog.impl;

import com.eaio.uuid.UUID;
import com.neeve.rog.IRogContainerNode;
import com.neeve.rog.IRogNode;

import java.util.HashMap;

public abstract class RogContainerNode extends RogNode implements IRogContainerNode {
    private final HashMap<Long, IRogNode> children = new HashMap<>();

    protected RogContainerNode(final short ofid, final short vfid, final short type, final UUID id, final boolean isEntity) {
        super(ofid, vfid, type, id, isEntity);
    }

    protected void addChild(final long fid, final IRogNode child) {
        children.put(fid, child);
        recordAsDirty();
    }

    protected void removeChild(final long fid, final IRogNode child) {
        if (children.remove(fid, child)) {
            recordAsDirty();
        }
    }

    /** There is no store: a child given to it stays (or stops being) a child of this node. */
    protected void addNodeToStore(final long fid, final IRogNode child) {
        children.put(fid, child);
    }

    protected void removeNodeFromStore(final long fid, final IRogNode child) {
        children.remove(fid, child);
    }
}
