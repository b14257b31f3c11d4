// Stand-in for the messaging platform: native (off-heap) memory buffers and raw-address access through sun.misc.Unsafe.
package com.neeve.io;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Objects;

import sun.misc.Unsafe;

/**
 * Static methods work on raw addresses (native byte order); an instance owns one native block.
 * The block's length is what is in use, its capacity what is allocated.
 */
public final class IOBuffer {
    private static final Unsafe U;
    private static final long BYTES;
    static {
        try {
            final Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            U = (Unsafe) f.get(null);
            BYTES = U.arrayBaseOffset(byte[].class);
        } catch (final ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private long addr;
    private int length;
    private int capacity;

    private IOBuffer(final int len) {
        capacity = Math.max(len, 8); // never 0, so the address is never 0
        addr = U.allocateMemory(capacity);
        length = len;
    }

    public static byte getByte(final long addr, final int off) { return U.getByte(addr + off); }
    public static void putByte(final long addr, final int off, final byte v) { U.putByte(addr + off, v); }
    public static short getShort(final long addr, final int off) { return U.getShort(addr + off); }
    public static void putShort(final long addr, final int off, final short v) { U.putShort(addr + off, v); }
    public static int getInt(final long addr, final int off) { return U.getInt(addr + off); }
    public static void putInt(final long addr, final int off, final int v) { U.putInt(addr + off, v); }
    public static long getLong(final long addr, final int off) { return U.getLong(addr + off); }
    public static void putLong(final long addr, final int off, final long v) { U.putLong(addr + off, v); }
    public static double getDouble(final long addr, final int off) { return U.getDouble(addr + off); }

    public static void copy(final long src, final int srcOff, final long dst, final int dstOff, final int len) {
        U.copyMemory(src + srcOff, dst + dstOff, len);
    }

    public static void getTo(final long addr, final int off, final byte[] dst, final int dstOff, final int len) {
        Objects.checkFromIndexSize(dstOff, len, dst.length);
        U.copyMemory(null, addr + off, dst, BYTES + dstOff, len);
    }

    public static void putFrom(final long addr, final int off, final byte[] src, final int srcOff, final int len) {
        Objects.checkFromIndexSize(srcOff, len, src.length);
        U.copyMemory(src, BYTES + srcOff, null, addr + off, len);
    }

    /** Writes len bytes at dst's position; the position does not move. */
    public static void getTo(final long addr, final int off, final ByteBuffer dst, final int len) {
        final byte[] tmp = new byte[len];
        getTo(addr, off, tmp, 0, len);
        dst.put(dst.position(), tmp);
    }

    /** Reads len bytes of src from index srcPos; the position does not move. */
    public static void putFrom(final long addr, final int off, final ByteBuffer src, final int srcPos, final int len) {
        final byte[] tmp = new byte[len];
        src.get(srcPos, tmp);
        putFrom(addr, off, tmp, 0, len);
    }

    /** Grows a block to newCap bytes, keeping its content; a 0 addr allocates a new block. */
    public static long ensureMemoryBlockCapacity(final long addr, final int oldCap, final int newCap, final boolean unused) {
        if (addr != 0 && newCap <= oldCap) {
            return addr;
        }
        return addr == 0 ? U.allocateMemory(newCap) : U.reallocateMemory(addr, newCap);
    }

    public static void freeMemoryBlock(final long addr, final int capacity) {
        if (addr != 0) {
            U.freeMemory(addr);
        }
    }

    public static IOBuffer create(final int len) {
        return new IOBuffer(len);
    }

    /** Returns buf (or a new buffer when null) with length max(length, len); capacity grows, content is kept. */
    public static IOBuffer ensureCapacity(final IOBuffer buf, final int len, final boolean preserve) {
        if (buf == null) {
            return create(len);
        }
        if (len > buf.capacity) {
            buf.addr = U.reallocateMemory(buf.checked(), len);
            buf.capacity = len;
        }
        buf.length = Math.max(buf.length, len);
        return buf;
    }

    private long checked() {
        if (addr == 0) {
            throw new IllegalStateException("buffer disposed");
        }
        return addr;
    }

    private long at(final int off, final int len) {
        checked();
        if (off < 0 || len < 0 || off + len > capacity) {
            throw new IndexOutOfBoundsException("[" + off + ", " + (off + len) + ") outside capacity " + capacity);
        }
        return addr + off;
    }

    public long getNativeAddress() { return addr; }
    public int getLength() { return length; }
    public int getCapacity() { return capacity; }

    public void getTo(final int off, final long dst, final int dstOff, final int len) { U.copyMemory(at(off, len), dst + dstOff, len); }
    public void putFrom(final int off, final long src, final int srcOff, final int len) { U.copyMemory(src + srcOff, at(off, len), len); }
    public void getTo(final int off, final byte[] dst, final int dstOff, final int len) { getTo(at(off, len), 0, dst, dstOff, len); }
    public void putFrom(final int off, final byte[] src, final int srcOff, final int len) { putFrom(at(off, len), 0, src, srcOff, len); }
    public void getTo(final int off, final ByteBuffer dst, final int len) { getTo(at(off, len), 0, dst, len); }
    public void putFrom(final int off, final ByteBuffer src, final int srcPos, final int len) { putFrom(at(off, len), 0, src, srcPos, len); }
    public void getTo(final int off, final IOBuffer dst, final int dstOff, final int len) { dst.putFrom(dstOff, at(off, len), 0, len); }
    public void putFrom(final int off, final IOBuffer src, final int srcOff, final int len) { src.getTo(srcOff, at(off, len), 0, len); }

    public void dispose() {
        if (addr != 0) {
            U.freeMemory(addr);
            addr = 0;
            length = capacity = 0;
        }
    }
}
