// Stand-in for the messaging platform: a collection node mapping text keys (copied on insert) to nodes.
package com.neeve.rog.impl;

import com.eaio.uuid.UUID;
import com.neeve.lang.XIterator;
import com.neeve.lang.XString;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogNode;
import com.neeve.rog.IRogStringMap;
import com.neeve.rog.IRogStringMapElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class RogXStringMap<V extends IRogNode> extends RogNode implements IRogStringMap<V> {
    private HashMap<XString, V> map = new HashMap<>();
    private final ValueIterator reusableIterator = new ValueIterator();

    private final class ValueIterator implements XIterator<V> {
        private Iterator<V> it;
        @Override public boolean hasNext() { return it.hasNext(); }
        @Override public V next() { return it.next(); }
    }

    protected RogXStringMap(final short ofid, final short vfid, final short type, final UUID id, final boolean isEntity) {
        super(ofid, vfid, type, id, isEntity);
    }

    @Override
    public V get(final XString key) {
        return map.get(key);
    }

    /** Callers may reuse key afterwards: a new entry keeps a copy of it. */
    @Override
    public V put(final XString key, final V value) {
        recordAsDirty();
        return map.containsKey(key) ? map.put(key, value) : map.put(key.copy(), value);
    }

    @Override
    public V remove(final XString key) {
        final V v = map.remove(key);
        if (v != null) {
            recordAsDirty();
        }
        return v;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Collection<V> values() {
        return map.values();
    }

    /** One iterator per map, restarted by each call: not for nested or concurrent walks. */
    public XIterator<V> reuseableValueIterator() {
        reusableIterator.it = map.values().iterator();
        return reusableIterator;
    }

    /** Adds an element under the key that it has cached. */
    @SuppressWarnings("unchecked")
    public void addChild(final IRogNode node) {
        final XString key = ((IRogStringMapElement) node).getXStringMapKey();
        if (key == null) {
            throw new IllegalArgumentException("element has no cached map key: " + node);
        }
        put(key, (V) node);
    }

    /** The store form: the element count (elements are stored as nodes of their own). */
    public final PktPacket serializeForStoreCommit() {
        return countPacket(map.size());
    }

    /** Empties the map, sized for the count in packet (null: just empties); disposes the packet. */
    public final void deserializeFromStoreReplicationOrInit(final PktPacket packet) {
        map = new HashMap<>(packet == null ? 16 : Math.max(16, countFrom(packet) * 4 / 3 + 1));
    }

    public abstract IStoreObject.EncodingType getContentEncodingType();
    public abstract PktPacket serialize();
    public abstract int serializeTo(PktPacket packet);
}
