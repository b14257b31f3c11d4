// Stand-in for the messaging platform: a serialized form given as a range of an IOBuffer.
package com.neeve.io;

public final class IOBufferPacket {
    public IOBuffer buf;
    public int offset;
    public int length;
}
