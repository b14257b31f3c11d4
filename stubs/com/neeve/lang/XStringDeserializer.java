// Stand-in for the messaging platform: a view of a UTF-8 string field inside serialized native memory.
package com.neeve.lang;

public final class XStringDeserializer {
    private long addr;
    private int offset;
    private int length;

    public XStringDeserializer init(final long addr, final int offset, final int length) {
        this.addr = addr;
        this.offset = offset;
        this.length = length;
        return this;
    }

    /** Replaces target's content with this field's text. */
    public void getTo(final XString target) {
        target.setFrom(addr, offset, length);
    }
}
