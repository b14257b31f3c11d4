// Stand-in for the messaging platform: a serialized form given as a raw native address range.
package com.neeve.io;

public final class IONativePacket {
    public long addr;
    public int offset;
    public int length;
}
