package com.nv.datafye.roe;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.AdmRuntime;
import com.neeve.config.Config;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.XString;
import com.neeve.lang.XStringIterator;
import com.neeve.pkt.PktPacket;
import com.neeve.quark.IQuarkChildSerializationCompletionCallback;

import java.lang.ref.Cleaner;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

/**
 * The field encoding shared by the roe messages. Each field is a 2-byte header (id << 3 | code)
 * and its value: code 0 = 4-byte length + that many bytes (strings as UTF-8, nested and repeated
 * elements), 1 = one byte (boolean, enum ordinal), 2 = two bytes, 3 = int, 4 = long or double bits.
 * Readers skip the ids they do not know by their code.
 */
final class Codec {
    private Codec() {
    }

    /** Receives one field of a walk: its id and where its value lies. */
    interface Visitor {
        void field(int id, long addr, int pos, int len);
    }

    /**
     * The serialized bytes of a message, in a native buffer that grows as a writer needs and is
     * freed once the message is gone. Readers keep the Buf reachable while they read its memory.
     */
    static final class Buf implements AdmRuntime.BufferSizer {
        /**
         * One cleaner thread serves every Buf. The action registered below captures only the
         * IOBuffer and never the Buf. An action that reached the Buf would keep it reachable, and
         * its memory would never be freed.
         */
        private static final Cleaner CLEANER = Cleaner.create();

        private IOBuffer _buf;
        int len;

        long addr() {
            // There is no buffer until the first write or read. len is 0 then, so readers never
            // touch address 0.
            return _buf == null ? 0 : _buf.getNativeAddress();
        }

        /** Makes room for n bytes (doubling), keeps the content, returns the address to write to. */
        @Override
        public long ensureCapacity(long addr, int n) {
            if (_buf == null) {
                // The first allocation is at least 64 bytes, and it is disposed once this Buf
                // becomes unreachable.
                final IOBuffer buf = _buf = IOBuffer.create(Math.max(n, 64));
                CLEANER.register(this, buf::dispose);
            } else if (n > _buf.getLength()) {
                // Grows to the larger of n and twice the capacity. A 64-byte buffer asked for 100
                // bytes grows to 128; asked for 300, it grows to 300.
                IOBuffer.ensureCapacity(_buf, Math.max(n, _buf.getCapacity() * 2), true);
            }
            // The buffer can move when it grows, so callers must write through the returned
            // address, not one they held before.
            return _buf.getNativeAddress();
        }

        void set(byte[] b, int off, int n) {
            // Overwrites from offset 0. len then marks where this message ends, whatever lies past
            // it.
            IOBuffer.putFrom(ensureCapacity(0, n), 0, b, off, n);
            len = n;
        }

        /** Takes the body of a store packet, then disposes the packet. */
        void set(PktPacket packet) {
            try {
                final IOElasticBuffer body = packet.getBody().getBuffer();
                IOBuffer.copy(body.getBackingBufferUnsafe().getNativeAddress(), body.getOffset(), ensureCapacity(0, body.getLength()), 0, body.getLength());
                len = body.getLength();
            } finally {
                // The packet is disposed even when the copy fails, so callers must not use it
                // afterwards.
                packet.dispose();
            }
        }

        byte[] toBytes() {
            final byte[] b = new byte[len];
            if (len > 0)
                IOBuffer.getTo(addr(), 0, b, 0, len);
            // Only the raw address is read above. Without this fence the Buf could become
            // unreachable and its memory be freed mid-copy.
            Reference.reachabilityFence(this);
            return b;
        }
    }

    /**
     * Appends fields to a growable buffer. A child writer writes one nested element into its
     * parent's buffer: the parent has written the element's header and a length slot at _mark, and
     * the child's done() hands its end position to the parent, which fills the slot.
     */
    static class Writer implements IQuarkChildSerializationCompletionCallback, AdmRuntime.BufferSizer {
        private AdmRuntime.BufferSizer _sizer;
        private Buf _owner;
        private Writer _parent;
        private long _addr;
        private int _len;
        /**
         * -1 means no child element is open; otherwise this is the position of the open length
         * slot.
         */
        private int _mark = -1;

        /** Starts a write of a message's bytes from offset 0, with room for minLen bytes to start with. */
        final void init(Buf owner, int minLen) {
            // A message writer grows the Buf itself. A child grows through its parent writer (see
            // ensureCapacity below).
            _sizer = _owner = owner;
            _parent = null;
            _addr = owner.ensureCapacity(owner.addr(), minLen);
            _len = 0;
            _mark = -1;
        }

        /** Starts a child element right after the length slot that parent.openChild wrote. */
        final void init(Writer parent) {
            _sizer = _parent = parent;
            _owner = null;
            _addr = parent._addr;
            // The child writes into the same memory from where the parent stands, just past the
            // length slot.
            _len = parent._len;
            _mark = -1;
        }

        private void head(int id, int code, int n) {
            // A field written while a child is open would land inside the child's span, and the
            // slot would cover it.
            if (_mark >= 0)
                throw new IllegalStateException("child object serialization in progress");
            _addr = _sizer.ensureCapacity(_addr, _len + 2 + n);
            // The header is 16 bits, so ids must stay below 8192. For example, id 9 with code 0
            // gives 72.
            IOBuffer.putShort(_addr, _len, (short)((id << 3) | code));
            _len += 2;
        }

        final void putByte(int id, int v) {
            head(id, 1, 1);
            IOBuffer.putByte(_addr, _len++, (byte)v);
        }

        final void putInt(int id, int v) {
            head(id, 3, 4);
            IOBuffer.putInt(_addr, _len, v);
            _len += 4;
        }

        final void putLong(int id, long v) {
            head(id, 4, 8);
            IOBuffer.putLong(_addr, _len, v);
            _len += 8;
        }

        final void putDouble(int id, double v) {
            // Raw bits keep NaN payloads; getDouble turns them back with longBitsToDouble.
            putLong(id, Double.doubleToRawLongBits(v));
        }

        final void putEnum(int id, Enum<?> v) {
            // A null enum writes no field, which getEnum reads back as null. The ordinal is kept
            // in one byte, so it must stay below 256.
            if (v != null)
                putByte(id, v.ordinal());
        }

        /** A code 0 field holding the n bytes at addr + off. */
        final void putBytes(int id, long addr, int off, int n) {
            head(id, 0, 4 + n);
            IOBuffer.putInt(_addr, _len, n);
            IOBuffer.copy(addr, off, _addr, _len + 4, n);
            _len += 4 + n;
        }

        final void putString(int id, XString s) {
            // A null string writes no field and reads back as null. An empty string writes a
            // zero-length field.
            if (s == null)
                return;
            final int n = s.getSerializedLength();
            head(id, 0, 4 + n);
            IOBuffer.putInt(_addr, _len, n);
            s.serializeTo(_addr, _len + 4);
            _len += 4 + n;
        }

        final void putString(int id, String s) {
            if (s == null)
                return;
            final byte[] b = s.getBytes(StandardCharsets.UTF_8);
            head(id, 0, 4 + b.length);
            IOBuffer.putInt(_addr, _len, b.length);
            IOBuffer.putFrom(_addr, _len + 4, b, 0, b.length);
            _len += 4 + b.length;
        }

        /** Writes the header and the length slot of a nested element that a child writer fills. */
        final void openChild(int id) {
            head(id, 0, 4);
            // The slot is left unfilled. The child starts after it, and childSerializeComplete
            // fills it.
            _mark = _len;
            _len += 4;
        }

        @Override
        public final void childSerializeComplete(int pos) {
            if (_mark < 0)
                throw new IllegalStateException("child object serialization in not in progress");
            // The element's length is the child's end less the start just after the slot. A slot
            // at 10 and a child ending at 40 give 40 - 14 = 26.
            IOBuffer.putInt(_addr, _mark, pos - _len);
            _len = pos;
            _mark = -1;
        }

        @Override
        public final long ensureCapacity(long addr, int n) {
            // Keeps the moved address, so a child's growth is seen by every writer up the chain to
            // the Buf.
            return _addr = _sizer.ensureCapacity(addr, n);
        }

        /** Ends the write: a message records its length, a child element reports its end to its parent. */
        public final int done() {
            // Only here does the Buf learn the new length; until done() readers see the old one.
            _mark = -1;
            if (_parent != null)
                _parent.childSerializeComplete(_len);
            else if (_owner != null)
                _owner.len = _len;
            return _len;
        }
    }

    /** The fields of a published bar message: the candle ids 1-6 (as OHLCFields reads them) and symbol = 9. */
    static class BarWriter<S extends BarWriter<S>> extends Writer {
        @SuppressWarnings("unchecked")
        private S self() {
            // This cast is valid only when S is the class extending BarWriter<S>, as the
            // Serializers declare it.
            return (S)this;
        }

        public final S symbol(XString v) {
            putString(9, v);
            return self();
        }

        public final S timestamp(long v) {
            putLong(1, v);
            return self();
        }

        public final S open(double v) {
            putDouble(2, v);
            return self();
        }

        public final S high(double v) {
            putDouble(3, v);
            return self();
        }

        public final S low(double v) {
            putDouble(4, v);
            return self();
        }

        public final S close(double v) {
            putDouble(5, v);
            return self();
        }

        public final S volume(long v) {
            putLong(6, v);
            return self();
        }
    }

    /** The fields of a message set through its setters, first read from its bytes; sync writes them back. */
    abstract static class Pojo implements Visitor {
        boolean dirty;

        abstract void serialize(Writer w);

        final void sync(Buf b) {
            // Rewrites the whole message from offset 0 with only the fields the Pojo holds, so ids
            // it does not know are dropped.
            if (dirty) {
                final Writer w = new Writer();
                w.init(b, 64);
                serialize(w);
                w.done();
                dirty = false;
            }
        }
    }

    /** Bytes after a header at pos - 2, found from its code. */
    private static int size(int head, long addr, int pos) {
        // The low 3 bits are the code. Codes 5 to 7 are not used and stop the walk.
        switch (head & 0x7) {
            // A code 0 value adds its 4-byte length, so a length of 5 gives 9 bytes after the
            // header.
            case 0: return 4 + IOBuffer.getInt(addr, pos);
            case 1: return 1;
            case 2: return 2;
            case 3: return 4;
            case 4: return 8;
            default: throw new IllegalStateException("corrupt field - #" + (head >>> 3));
        }
    }

    /** Walks the fields in [off, off + len); a code 0 value is handed without its length prefix. */
    static void walk(long addr, int off, int len, Visitor v) {
        for (int pos = off, lim = off + len; pos < lim; ) {
            // Masked so that ids up to 8191 come out non-negative.
            final int head = IOBuffer.getShort(addr, pos) & 0xFFFF;
            final int n = size(head, addr, pos + 2);
            final int prefix = (head & 0x7) == 0 ? 4 : 0;
            v.field(head >>> 3, addr, pos + 2 + prefix, n - prefix);
            pos += 2 + n;
        }
    }

    static void walk(Buf b, Visitor v) {
        walk(b.addr(), 0, b.len, v);
        Reference.reachabilityFence(b);
    }

    /** Position of the value of the first field id in [pos, lim), or -1; a code 0 value's length is at its position - 4. */
    static int find(long addr, int pos, int lim, int id) {
        while (pos < lim) {
            final int head = IOBuffer.getShort(addr, pos) & 0xFFFF;
            if (head >>> 3 == id)
                return pos + ((head & 0x7) == 0 ? 6 : 2);
            pos += 2 + size(head, addr, pos + 2);
        }
        return -1;
    }

    /** The value of the fixed-size field id, read by its code (a double as its bits), or absent. */
    private static long bits(Buf b, int id, long absent) {
        final long addr = b.addr();
        final int p = find(addr, 0, b.len, id);
        long v = absent;
        if (p >= 0) {
            // The header just before the value gives its code. A code 0 field keeps the absent
            // value.
            switch (IOBuffer.getShort(addr, p - 2) & 0x7) {
                // A byte reads unsigned (0 to 255); a short reads signed.
                case 1: v = IOBuffer.getByte(addr, p) & 0xFF; break;
                case 2: v = IOBuffer.getShort(addr, p); break;
                case 3: v = IOBuffer.getInt(addr, p); break;
                case 4: v = IOBuffer.getLong(addr, p); break;
                default: break;
            }
        }
        Reference.reachabilityFence(b);
        return v;
    }

    static long getLong(Buf b, int id) {
        return bits(b, id, 0);
    }

    static double getDouble(Buf b, int id) {
        return Double.longBitsToDouble(bits(b, id, 0));
    }

    static int getInt(Buf b, int id) {
        return (int)bits(b, id, 0);
    }

    static boolean getBoolean(Buf b, int id) {
        return bits(b, id, 0) != 0;
    }

    /** The enum whose ordinal field id holds, or null when absent or unknown. */
    static <E extends Enum<E>> E getEnum(Buf b, int id, E[] values) {
        // -1 stands for absent, so a missing field gives null rather than the first constant.
        final long o = bits(b, id, -1);
        return o >= 0 && o < values.length ? values[(int)o] : null;
    }

    /** The enum whose ordinal the byte at addr + pos holds, or null for an unknown value. */
    static <E extends Enum<E>> E toEnum(long addr, int pos, E[] values) {
        final int o = IOBuffer.getByte(addr, pos) & 0xFF;
        // An ordinal the reader's enum lacks gives null.
        return o < values.length ? values[o] : null;
    }

    static String toString(long addr, int pos, int n) {
        final byte[] bytes = new byte[n];
        IOBuffer.getTo(addr, pos, bytes, 0, n);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The string field id copied into target (created when null), or null when absent. */
    static XString getXString(Buf b, int id, XString target) {
        final long addr = b.addr();
        final int p = find(addr, 0, b.len, id);
        // The length prefix sits just before the value. target is overwritten and returned.
        final XString v = p < 0 ? null : (target == null ? XString.create() : target).setFrom(addr, p, IOBuffer.getInt(addr, p - 4));
        Reference.reachabilityFence(b);
        return v;
    }

    /** The string field id, or null when absent. */
    static String getString(Buf b, int id) {
        final XString v = getXString(b, id, null);
        return v == null ? null : v.toString();
    }

    /** Iterates the entries of a repeated string field. */
    static final class Strings implements XStringIterator {
        private final Buf _b;
        private final int _id;
        private int _next;

        Strings(Buf b, int id) {
            _b = b;
            _id = id;
            _next = find(b.addr(), 0, b.len, id);
            Reference.reachabilityFence(b);
        }

        @Override
        public boolean hasNext() {
            return _next >= 0;
        }

        @Override
        public void nextInto(XString target) {
            if (_next < 0)
                throw new NoSuchElementException();
            final long addr = _b.addr();
            final int n = IOBuffer.getInt(addr, _next - 4);
            target.setFrom(addr, _next, n);
            // The next search starts just after this entry's bytes, so entries come in the order
            // they were written.
            _next = find(addr, _next + n, _b.len, _id);
            Reference.reachabilityFence(_b);
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        .configure(SerializationFeature.INDENT_OUTPUT, Config.getValue("nv.indent.json", false));

    /** JSON of the @JsonProperty getters of o; with metadata, wrapped as {"metadata": ..., "data": ...}. */
    static String json(Object o, String metadata, String metadataName, String payloadName) {
        try {
            final String data = MAPPER.writeValueAsString(o);
            if (metadata == null)
                return data;
            // The metadata is inserted as it is, so it must already be JSON.
            return "{\"" + (metadataName == null ? "metadata" : metadataName) + "\":" + metadata + ", \""
                + (payloadName == null ? "data" : payloadName) + "\": " + data + "}";
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
