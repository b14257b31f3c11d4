// Stand-in for the messaging platform: a growable window, from a fixed offset, on a native IOBuffer.
package com.neeve.io;

public final class IOElasticBuffer {
    private final IOBuffer backing;
    private final int offset;
    private int length;

    public IOElasticBuffer(final IOBuffer backing, final int offset) {
        this.backing = backing;
        this.offset = offset;
    }

    public IOBuffer getBackingBufferUnsafe() { return backing; }
    public int getOffset() { return offset; }
    public int getLength() { return length; }

    /** Sets the window's length, growing the backing buffer (content kept) when needed. */
    public void setLength(final int len) {
        IOBuffer.ensureCapacity(backing, offset + len, true);
        length = len;
    }
}
