// Stand-in for the messaging platform: a serialized form given as a range of an IOBuffer.
package com.neeve.io;

public final class IOBufferPacket {
    public IOBuffer buf;
    public int offset;
    public int length;

    public IOBufferPacket(final IOBuffer buf, final int offset, final int length) {
        this.buf = buf;
        this.offset = offset;
        this.length = length;
    }
}
