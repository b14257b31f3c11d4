// Stand-in for the messaging platform: a packet in native memory, an 8-byte header (type, body length) then the body.
package com.neeve.pkt;

import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;

public final class PktPacket {
    private static final int HEADER = 8;

    private final short type;
    private final IOBuffer buffer = IOBuffer.create(HEADER);
    private final Body body = new Body();
    private boolean disposed;

    PktPacket(final short type) {
        this.type = type;
        body.sync();
    }

    public Body getBody() {
        if (disposed) {
            throw new IllegalStateException("packet disposed");
        }
        return body;
    }

    /** Frees the packet's memory; it cannot be used afterwards. */
    public void dispose() {
        disposed = true;
        buffer.dispose();
    }

    public final class Body {
        private final IOElasticBuffer data = new IOElasticBuffer(buffer, HEADER);

        private long base() {
            if (disposed) {
                throw new IllegalStateException("packet disposed");
            }
            return buffer.getNativeAddress();
        }

        public IOElasticBuffer getBuffer() {
            base();
            return data;
        }

        /** Replaces the body with len bytes copied from addr + off. */
        public void deserialize(final long addr, final int off, final int len) {
            base();
            data.setLength(len);
            IOBuffer.copy(addr, off, base(), HEADER, len);
        }

        public void deserialize(final IOBuffer src, final int off, final int len) {
            base();
            data.setLength(len);
            src.getTo(off, buffer, HEADER, len);
        }

        /** Appends the other body's bytes to this one. */
        public void putFrom(final Body other) {
            final int at = data.getLength();
            final int n = other.data.getLength();
            data.setLength(at + n);
            IOBuffer.copy(other.base(), HEADER, base(), HEADER + at, n);
        }

        /** Writes the header (type, body length) so the packet bytes are complete. */
        public Body sync() {
            IOBuffer.putInt(base(), 0, type);
            IOBuffer.putInt(base(), 4, data.getLength());
            return this;
        }
    }
}
