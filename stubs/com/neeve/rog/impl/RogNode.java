// Stand-in for the messaging platform: base of entities and messages: ids, reference count, read-only and dirty state.
package com.neeve.rog.impl;

import com.eaio.uuid.UUID;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.rog.IRogNode;
import com.neeve.sma.MessageReflector;

import java.util.Objects;

public abstract class RogNode implements IRogNode, IStoreObject {
    private final short ofid;
    private final short vfid;
    private final short type;
    private final boolean isEntity;
    private UUID id;
    private int refCount = 1;
    private boolean dirty;
    private short encoding;
    private Object message;
    private MessageReflector reflector;
    protected boolean readOnly;

    protected RogNode(final short ofid, final short vfid, final short type, final UUID id, final boolean isEntity) {
        this.ofid = ofid;
        this.vfid = vfid;
        this.type = type;
        this.id = id;
        this.isEntity = isEntity;
    }

    public short getVfid() { return vfid; }
    public short getType() { return type; }

    public final void ensureOId() {
        if (id == null) {
            id = new UUID();
        }
    }

    public void setAsReadOnly() {
        readOnly = true;
    }

    /** Drops one reference: returns the references left, 0 when the node is free, negative when it already was. */
    @Override
    public int dispose() {
        return --refCount;
    }

    /** Brings a disposed (pooled) node back with one reference and the given id. */
    public void undispose(final UUID id) {
        this.id = id;
        refCount = 1;
        readOnly = false;
        dirty = false;
    }

    public void recordAsDirty() {
        dirty = true;
    }

    /** True once a field or child changed since creation or reuse. */
    public boolean isDirty() {
        return dirty;
    }

    public void recordFieldUpdate(final IRogFieldReflector<?, ?> field, final Object oldValue, final Object newValue) {
        if (readOnly) {
            throw new IllegalStateException("node is read only");
        }
        if (!Objects.equals(oldValue, newValue)) {
            dirty = true;
        }
    }

    protected void setMessageReflector(final MessageReflector reflector) {
        this.reflector = reflector;
    }

    protected void setMessage(final short encoding, final Object message) {
        this.encoding = encoding;
        this.message = message;
    }

    /** Copies the node-level attributes (the message encoding) to a copy, which counts as changed. */
    protected void copyCopyableFieldsToCopy(final RogNode copy) {
        copy.encoding = encoding;
        copy.dirty = true;
    }

    protected void visitField(final RogGraphVisitor visitor, final String name, final Object value) {
        visitor.visitField(this, name, value);
    }

    /** Called by generated setFieldValue for a field id it does not know. */
    public IStoreObject setFieldValue(final int fid, final Object value) {
        throw new IllegalArgumentException("no field #" + fid + " in " + getClass().getName());
    }

    public String metadataToJsonString() {
        return "{\"ofid\":" + ofid + ",\"vfid\":" + vfid + ",\"type\":" + type + ",\"id\":"
            + (id == null ? "null" : "\"" + id + "\"") + ",\"entity\":" + isEntity + ",\"encoding\":" + encoding + "}";
    }

    /** A packet whose body holds just an element count (the store form of the collections). */
    protected static PktPacket countPacket(final int count) {
        final PktPacket packet = PktFactory.getInstance().createPacket(257);
        final IOElasticBuffer body = packet.getBody().getBuffer();
        body.setLength(4);
        IOBuffer.putInt(body.getBackingBufferUnsafe().getNativeAddress(), body.getOffset(), count);
        return packet;
    }

    /** Reads the count of a countPacket and disposes the packet. */
    protected static int countFrom(final PktPacket packet) {
        try {
            final IOElasticBuffer body = packet.getBody().getBuffer();
            return body.getLength() < 4 ? 0 : IOBuffer.getInt(body.getBackingBufferUnsafe().getNativeAddress(), body.getOffset());
        } finally {
            packet.dispose();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + id;
    }
}
