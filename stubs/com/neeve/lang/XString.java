// Stand-in for the messaging platform: a mutable, reusable string compared by content, with UTF-8 native-memory coding.
package com.neeve.lang;

import com.neeve.io.IOBuffer;

import java.util.Arrays;

public class XString {
    private char[] chars;
    private int count;

    protected XString(final int capacity) {
        chars = new char[Math.max(capacity, 8)];
    }

    public static XString create() {
        return new XString(16);
    }

    public static XString create(final String s) {
        return new XString(s.length()).append(s);
    }

    private void ensure(final int n) {
        if (n > chars.length) {
            chars = Arrays.copyOf(chars, Math.max(n, chars.length * 2));
        }
    }

    public XString append(final String s) {
        final String v = String.valueOf(s);
        ensure(count + v.length());
        v.getChars(0, v.length(), chars, count);
        count += v.length();
        return this;
    }

    public XString append(final XString s) {
        ensure(count + s.count);
        System.arraycopy(s.chars, 0, chars, count, s.count);
        count += s.count;
        return this;
    }

    public XString append(final int v) { return append(String.valueOf(v)); }

    /** Empties the string; with freeStorage the character storage is released too. */
    public XString clear(final boolean freeStorage) {
        count = 0;
        if (freeStorage && chars.length > 16) {
            chars = new char[16];
        }
        return this;
    }

    public XString clear() {
        return clear(false);
    }

    public boolean isEmpty() { return count == 0; }

    public XString copy() {
        return new XString(count).append(this);
    }

    public XString setValue(final XString src) {
        count = 0;
        return src == null ? this : append(src);
    }

    /** Number of bytes of the UTF-8 form. */
    public int getSerializedLength() {
        int n = 0;
        for (int i = 0; i < count; i++) {
            final char c = chars[i];
            if (c < 0x80) {
                n += 1;
            } else if (c < 0x800) {
                n += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < count && Character.isLowSurrogate(chars[i + 1])) {
                n += 4;
                i++;
            } else {
                n += 3;
            }
        }
        return n;
    }

    /** Writes the UTF-8 form at addr + off and returns its byte count. */
    public int serializeTo(final long addr, final int off) {
        int p = off;
        for (int i = 0; i < count; i++) {
            int c = chars[i];
            if (c < 0x80) {
                IOBuffer.putByte(addr, p++, (byte) c);
                continue;
            }
            if (c < 0x800) {
                IOBuffer.putByte(addr, p++, (byte) (0xC0 | c >> 6));
            } else {
                if (Character.isHighSurrogate((char) c) && i + 1 < count && Character.isLowSurrogate(chars[i + 1])) {
                    c = Character.toCodePoint((char) c, chars[++i]);
                    IOBuffer.putByte(addr, p++, (byte) (0xF0 | c >> 18));
                    IOBuffer.putByte(addr, p++, (byte) (0x80 | (c >> 12) & 0x3F));
                } else {
                    IOBuffer.putByte(addr, p++, (byte) (0xE0 | c >> 12));
                }
                IOBuffer.putByte(addr, p++, (byte) (0x80 | (c >> 6) & 0x3F));
            }
            IOBuffer.putByte(addr, p++, (byte) (0x80 | c & 0x3F));
        }
        return p - off;
    }

    /** Replaces the content with the UTF-8 text of len bytes at addr + off. */
    public XString setFrom(final long addr, final int off, final int len) {
        ensure(len);
        count = 0;
        final int end = off + len;
        for (int p = off; p < end; ) {
            final int b = IOBuffer.getByte(addr, p++) & 0xFF;
            final int extra = b < 0x80 ? 0 : b < 0xE0 ? 1 : b < 0xF0 ? 2 : 3;
            int c = extra == 0 ? b : b & (0x3F >> extra);
            for (int k = 0; k < extra && p < end; k++) {
                c = c << 6 | IOBuffer.getByte(addr, p++) & 0x3F;
            }
            if (c >= 0x10000) {
                chars[count++] = Character.highSurrogate(c);
                chars[count++] = Character.lowSurrogate(c);
            } else {
                chars[count++] = (char) c;
            }
        }
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XString) || ((XString) o).count != count) {
            return false;
        }
        return Arrays.equals(chars, 0, count, ((XString) o).chars, 0, count);
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < count; i++) {
            h = 31 * h + chars[i];
        }
        return h;
    }

    @Override
    public String toString() {
        return new String(chars, 0, count);
    }
}
