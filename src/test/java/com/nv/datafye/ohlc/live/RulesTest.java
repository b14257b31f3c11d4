/*
 * Checks three rules end to end through Service: trades under 100 shares never reach the
 * aggregates, only a trade timestamped in a later minute closes a bar, and incomplete or unmatched
 * queries get a status or an empty result rather than an error.
 */
package com.nv.datafye.ohlc.live;

import static com.nv.datafye.ohlc.live.Service.T;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nv.datafye.roe.AggregateFieldsWithSymbol;
import com.nv.datafye.roe.GetLiveOHLCsResponseMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.MinuteOHLCMessage;
import com.nv.datafye.roe.OHLCFields;
import com.nv.datafye.roe.OHLCFrequency;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest {
    @Test
    public void tradesUnderOneHundredSharesAreIgnored() {
        try (Service service = new Service()) {
            // 99 shares is one below the cut-off, so AAPL has no aggregate yet.
            service.trade("AAPL", 10, 99, T + 100);
            assertEquals(0, service.aggregates(Market.SIP, "AAPL").getAggregates().length);
            service.trade("AAPL", 10, 100, T + 200);
            // Price 20 comes with 99 shares; count 1 and high 10 below show it changed nothing.
            service.trade("AAPL", 20, 99, T + 300);
            AggregateFieldsWithSymbol aggregates = service.aggregates(Market.SIP, "AAPL").getAggregates()[0];
            assertEquals(1, aggregates.getTotalCount());
            assertEquals(10, aggregates.getHighPrice(), 0);
        }
    }

    @Test
    public void onlyALaterExchangeTimestampRollsTheBarOver() {
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 30_000);
            service.trade("AAPL", 9, 100, T + 59_999);
            service.trade("AAPL", 8, 100, T + 100);
            // A timestamp a minute before T neither reopens an older bar nor starts one: price 7
            // becomes this bar's low and its shares bring the volume to 4 × 100 = 400.
            service.trade("AAPL", 7, 100, T - 60_000);
            // No trade has passed the minute at T yet, so its bar must not have been published.
            assertTrue(service.published(MinuteOHLCMessage.class).stream().noneMatch(bar -> bar.getTimestamp() == T));
            OHLCFields[] candles = service.ohlcs(Market.SIP, "AAPL", OHLCFrequency.Minute).getCandles();
            assertEquals(1, candles.length);
            assertEquals(T, candles[0].getTimestamp());
            assertEquals(7, candles[0].getLow(), 0);
            assertEquals(400, candles[0].getVolume());
            // T + 60_000 is the first instant of the next minute and rolls the bar over, leaving
            // two candles.
            service.trade("AAPL", 6, 100, T + 60_000);
            assertEquals(2, service.ohlcs(Market.SIP, "AAPL", OHLCFrequency.Minute).getCandles().length);
        }
    }

    @Test
    public void queriesAnswerMissingFieldsWithAStatusAndUnknownSymbolsEmpty() {
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 100);
            assertEquals("market needs to be specified", service.ohlcs(null, "AAPL", OHLCFrequency.Minute).getStatus());
            assertEquals("frequency needs to be specified", service.ohlcs(Market.SIP, "AAPL", null).getStatus());
            GetLiveOHLCsResponseMessage noSymbol = service.ohlcs(Market.SIP, null, OHLCFrequency.Minute);
            assertEquals("symbol needs to be specified", noSymbol.getStatus());
            assertEquals(0, noSymbol.getCandles().length);
            // IBM never traded: no status, no symbol, getEmpty false and no candles.
            GetLiveOHLCsResponseMessage unknown = service.ohlcs(Market.SIP, "IBM", OHLCFrequency.Minute);
            assertNull(unknown.getStatus());
            assertNull(unknown.getSymbol());
            assertFalse(unknown.getEmpty());
            assertEquals(0, unknown.getCandles().length);
            assertEquals("market needs to be specified", service.aggregates(null, "AAPL").getStatus());
            assertEquals(0, service.aggregates(null, "AAPL").getAggregates().length);
        }
    }
}
