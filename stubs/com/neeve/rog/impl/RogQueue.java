// Stand-in for the messaging platform: a first-in first-out collection node.
package com.neeve.rog.impl;

import com.eaio.uuid.UUID;
import com.neeve.lang.XIterator;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogNode;
import com.neeve.rog.IRogQueue;

import java.util.ArrayDeque;
import java.util.Iterator;

public abstract class RogQueue<V extends IRogNode> extends RogNode implements IRogQueue<V> {
    private ArrayDeque<V> queue = new ArrayDeque<>();

    protected RogQueue(final short ofid, final short vfid, final short type, final UUID id, final boolean isEntity) {
        super(ofid, vfid, type, id, isEntity);
    }

    @Override
    public boolean offer(final V value) {
        recordAsDirty();
        return queue.offer(value);
    }

    @Override
    public V poll() {
        final V v = queue.poll();
        if (v != null) {
            recordAsDirty();
        }
        return v;
    }

    /** Oldest first. */
    @Override
    public XIterator<V> iterator() {
        final Iterator<V> it = queue.iterator();
        return new XIterator<V>() {
            @Override public boolean hasNext() { return it.hasNext(); }
            @Override public V next() { return it.next(); }
        };
    }

    /** The store form: the element count (elements are stored as nodes of their own). */
    public final PktPacket serializeForStoreCommit() {
        return countPacket(queue.size());
    }

    /** Empties the queue, sized for the count in packet (null: just empties); disposes the packet. */
    public final void deserializeFromStoreReplicationOrInit(final PktPacket packet) {
        queue = new ArrayDeque<>(packet == null ? 16 : Math.max(16, countFrom(packet)));
    }

    public abstract IStoreObject.EncodingType getContentEncodingType();
    public abstract PktPacket serialize();
    public abstract int serializeTo(PktPacket packet);
}
