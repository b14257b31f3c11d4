/*
 * Checks that state entities and messages agree on their field encoding. Each entity is
 * serialized, its bytes are put behind five fields it does not know, and StateFactory rebuilds it
 * with Quark encoding; every value must come back unchanged. The last test puts a current minute
 * bar's bytes straight into a reply's candles, so both layouts must match field for field.
 */
package com.nv.datafye.ohlc.live.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.neeve.io.IOBuffer;
import com.neeve.lang.XString;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.nv.datafye.roe.GetLiveOHLCsResponseMessage;
import com.nv.datafye.roe.OHLCFields;

import org.junit.Test;

/** The field encoding of the state entities: what one side writes the other reads, unknown fields skipped. */
public class EncodingTest {
    /**
     * One factory serves every test; it only builds entities from packets.
     */
    private final StateFactory factory = StateFactory.create(null);

    /** A packet holding an unknown field of each width (codes 0 to 4) and then the entity's bytes. */
    private static PktPacket withUnknownFields(long addr, int len) {
        final IOBuffer buffer = IOBuffer.create(32 + len);
        final long at = buffer.getNativeAddress();
        // Each header short packs a field tag (20 to 24) in the upper bits and a width code in the
        // low three bits, as (20 << 3) | 0; the gaps between header offsets leave room for each
        // field's payload.
        IOBuffer.putShort(at, 0, (short)((20 << 3) | 0));
        IOBuffer.putInt(at, 2, 3);
        IOBuffer.putShort(at, 9, (short)((21 << 3) | 1));
        IOBuffer.putShort(at, 12, (short)((22 << 3) | 2));
        IOBuffer.putShort(at, 16, (short)((23 << 3) | 3));
        IOBuffer.putShort(at, 22, (short)((24 << 3) | 4));
        // The entity's bytes start at offset 32, after the unknown fields, so the reader has to
        // skip all five to reach them.
        IOBuffer.copy(addr, 0, at, 32, len);
        final PktPacket packet = PktFactory.getInstance().createPacket(257);
        packet.getBody().deserialize(at, 0, 32 + len);
        return packet;
    }

    @Test
    public void historicalBarReadsBackWhatItsSerializerWrote() {
        final HistoricalOHLC written = HistoricalOHLC.create();
        // The six values all differ, so a field read into the wrong slot fails an assertion.
        written.serializer().timestamp(60_000).open(1.5).high(2).low(1).close(1.75).volume(300).done();
        final HistoricalOHLC read = (HistoricalOHLC)factory.create(StateFactory.ID_HistoricalOHLC, null, IStoreObject.EncodingType.Quark,
            withUnknownFields(written.getSerializedBuffer(), written.getSerializedBufferLength()));
        assertEquals(60_000, read.getTimestamp());
        assertEquals(1.5, read.getOpen(), 0);
        assertEquals(2, read.getHigh(), 0);
        assertEquals(1, read.getLow(), 0);
        assertEquals(1.75, read.getClose(), 0);
        assertEquals(300, read.getVolume());
    }

    @Test
    public void repositoryReadsItsAlarmBaselinesPastUnknownFields() {
        final Repository written = Repository.create();
        // Each baseline fits its unit: 700 < 1_000, 50_000 < 60_000 and 3_000_000 < 3_600_000 ms.
        written.setMsToEndOfCurrentSecond(700);
        written.setMsToEndOfCurrentMinute(50_000);
        written.setMsToEndOfCurrentHour(3_000_000);
        written.sync();
        final Repository read = (Repository)factory.create(StateFactory.ID_Repository, null, IStoreObject.EncodingType.Quark,
            withUnknownFields(written.getSerializedBuffer(), written.getSerializedBufferLength()));
        assertEquals(700, read.getMsToEndOfCurrentSecond());
        assertEquals(50_000, read.getMsToEndOfCurrentMinute());
        assertEquals(3_000_000, read.getMsToEndOfCurrentHour());
    }

    @Test
    public void replicatedSymbolIsKeyedByItsName() {
        final IOBuffer name = IOBuffer.create(10);
        // Tag 1 with width code 0, the int 4 at offset 2, then AAPL from offset 6: 2 + 4 + 4 = 10
        // bytes, the buffer's size.
        IOBuffer.putShort(name.getNativeAddress(), 0, (short)((1 << 3) | 0));
        IOBuffer.putInt(name.getNativeAddress(), 2, 4);
        XString.create("AAPL").serializeTo(name.getNativeAddress(), 6);
        final Symbol read = (Symbol)factory.create(StateFactory.ID_Symbol, null, IStoreObject.EncodingType.Quark,
            withUnknownFields(name.getNativeAddress(), 10));
        final Symbols symbols = Symbols.create();
        symbols.addChild(read);
        // A new XString with the same text finds the very object added, so Symbols keys children
        // by the name read from the bytes.
        assertSame(read, symbols.get(XString.create("AAPL")));
        assertEquals("AAPL", read.getName());
    }

    @Test
    public void currentBarBytesReadAsACandle() {
        final CurrentMinuteOHLC bar = CurrentMinuteOHLC.create();
        bar.setTimestamp(60_000);
        bar.setOpen(1.5);
        bar.setHigh(2);
        bar.setLow(1);
        bar.setClose(1.75);
        bar.setVolume(300);
        // Count 2 is asserted on the candle too, so the bar's count must sit where OHLCFields
        // reads its count.
        bar.setCount(2);
        bar.setPublished(true);
        bar.sync();
        final GetLiveOHLCsResponseMessage reply = GetLiveOHLCsResponseMessage.create();
        // The bar's raw bytes go in as candle data with no conversion.
        reply.serializer(256).candles(bar.getSerializedBuffer(), 0, bar.getSerializedBufferLength()).done();
        final OHLCFields candle = reply.getCandles()[0];
        assertEquals(60_000, candle.getTimestamp());
        assertEquals(1.5, candle.getOpen(), 0);
        assertEquals(2, candle.getHigh(), 0);
        assertEquals(1, candle.getLow(), 0);
        assertEquals(1.75, candle.getClose(), 0);
        assertEquals(300, candle.getVolume());
        assertEquals(2, candle.getCount());
    }
}
