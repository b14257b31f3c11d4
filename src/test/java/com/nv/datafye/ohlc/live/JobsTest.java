/*
 * Runs each job of the live OHLC service end to end against a Service test harness: feeding
 * trades, reading what was published, answering the two queries, end-of-day processing, the
 * asynchronous client and the configuration flags. Each test opens its own Service in
 * try-with-resources, so it is closed even when an assertion fails. Trade times are offsets from
 * Service.T, so T + 60_005 lands 5 ms into the next minute bar; one test uses the wall clock
 * instead, because it waits for the timed publication. Strings such as "second.publish=true"
 * passed to the Service constructor are configuration flags.
 */
package com.nv.datafye.ohlc.live;

import static com.nv.datafye.ohlc.live.Service.T;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nv.datafye.roe.AggregateFieldsWithSymbol;
import com.nv.datafye.roe.DayOHLCMessage;
import com.nv.datafye.roe.GetLiveOHLCsResponseMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesResponseMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.MinuteOHLCMessage;
import com.nv.datafye.roe.OHLCFields;
import com.nv.datafye.roe.OHLCFrequency;
import com.nv.datafye.roe.SecondOHLCMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** One test per job of the service, driven as the console drives it. */
public class JobsTest {
    /**
     * Compares exactly (delta 0) and leaves the count field unchecked.
     */
    private static void assertBar(OHLCFields bar, long ts, double open, double high, double low, double close, long volume) {
        assertEquals(ts, bar.getTimestamp());
        assertEquals(open, bar.getOpen(), 0);
        assertEquals(high, bar.getHigh(), 0);
        assertEquals(low, bar.getLow(), 0);
        assertEquals(close, bar.getClose(), 0);
        assertEquals(volume, bar.getVolume());
    }

    @Test
    public void tradeAggregationClosesAndPublishesTheBarAtRollover() {
        // The first three trades fall in the minute starting at T; the fourth, at T + 60_005,
        // starts the next minute and so closes the first.
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 100);
            service.trade("AAPL", 12, 200, T + 200);
            service.trade("AAPL", 9, 99, T + 300);
            service.trade("AAPL", 11, 300, T + 60_005);
            // Keeps only the bars for minute T and checks the last of them, since that bar may be
            // published more than once.
            List<MinuteOHLCMessage> bars = service.published(MinuteOHLCMessage.class).stream()
                .filter(bar -> bar.getTimestamp() == T).collect(Collectors.toList());
            assertFalse(bars.isEmpty());
            MinuteOHLCMessage bar = bars.get(bars.size() - 1);
            assertEquals("AAPL", bar.getSymbol());
            // The expected values count only the first two trades: low 10 rather than 9, close 12,
            // and volume 100 + 200 = 300; the size-99 trade at T + 300 does not enter the bar.
            assertEquals(10, bar.getOpen(), 0);
            assertEquals(12, bar.getHigh(), 0);
            assertEquals(10, bar.getLow(), 0);
            assertEquals(12, bar.getClose(), 0);
            assertEquals(300, bar.getVolume());
        }
    }

    @Test
    public void timedPublicationSendsAChangedBarOnceAfterItsSecondEnds() throws Exception {
        try (Service service = new Service("second.publish=true")) {
            // Waits while the clock is within 10 ms before or 20 ms after a second boundary, so
            // the trade and its expected second are not split by the boundary.
            while ((System.currentTimeMillis() + 10) % 1000 < 30)
                Thread.sleep(10);
            long tradedAt = System.currentTimeMillis();
            service.trade("AAPL", 10, 100, tradedAt);
            long seenAt = 0;
            // Polls for up to 1.3 s after the trade, enough for its second to end and the alarm to
            // fire.
            while (seenAt == 0 && System.currentTimeMillis() < tradedAt + 1_300) {
                if (service.published(SecondOHLCMessage.class).isEmpty())
                    Thread.sleep(5);
                else
                    seenAt = System.currentTimeMillis();
            }
            // The bar is first seen only in a later second; for example, a trade at 5_500 ms must
            // be seen at 6_000 ms or later.
            assertTrue(seenAt / 1000 > tradedAt / 1000);
            // The bar that the next trade closes has not changed since the alarm sent it.
            service.trade("AAPL", 11, 100, tradedAt + 1_000);
            // Selects the trade's second by rounding down, for example 5_500 to 5_000.
            List<SecondOHLCMessage> bars = service.published(SecondOHLCMessage.class).stream()
                .filter(bar -> bar.getTimestamp() == tradedAt / 1000 * 1000).collect(Collectors.toList());
            // Exactly one copy: closing the unchanged bar did not publish it again.
            assertEquals(1, bars.size());
            assertEquals("AAPL", bars.get(0).getSymbol());
            assertEquals(100, bars.get(0).getVolume());
        }
    }

    @Test
    public void liveOHLCQueryAnswersStoredAndCurrentBars() {
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 100);
            service.trade("AAPL", 11, 300, T + 60_005);
            // One minute is closed and stored (T) and the next is current (T + 60_000); each holds
            // one trade, so its open, high, low and close are equal.
            GetLiveOHLCsResponseMessage reply = service.ohlcs(Market.SIP, "AAPL", OHLCFrequency.Minute);
            assertEquals("AAPL", reply.getSymbol());
            assertFalse(reply.getEmpty());
            assertNull(reply.getStatus());
            OHLCFields[] candles = reply.getCandles();
            assertEquals(2, candles.length);
            assertBar(candles[0], T, 10, 10, 10, 10, 100);
            assertBar(candles[1], T + 60_000, 11, 11, 11, 11, 300);
        }
    }

    @Test
    public void tradeAggregatesQueryAnswersEachTradedSymbol() {
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 100);
            service.trade("AAPL", 12, 200, T + 200);
            service.trade("MSFT", 50, 100, T + 300);
            // IBM never traded, so the reply holds two entries, AAPL then MSFT.
            GetLiveTradeAggregatesResponseMessage reply = service.aggregates(Market.SIP, "AAPL", "IBM", "MSFT");
            assertNull(reply.getStatus());
            AggregateFieldsWithSymbol[] aggregates = reply.getAggregates();
            assertEquals(2, aggregates.length);
            AggregateFieldsWithSymbol aapl = aggregates[0];
            assertEquals("AAPL", aapl.getSymbol());
            assertEquals(10, aapl.getOpenPrice(), 0);
            // The open time is compared as a double, the type the getter returns.
            assertEquals(T + 100, aapl.getOpenTime(), 0);
            assertEquals(12, aapl.getHighPrice(), 0);
            assertEquals(10, aapl.getLowPrice(), 0);
            assertEquals(12, aapl.getLastPrice(), 0);
            assertEquals(200, aapl.getLastSize());
            assertEquals(T + 200, aapl.getLastTime());
            // Two trades, with total volume 100 + 200 = 300.
            assertEquals(2, aapl.getTotalCount());
            assertEquals(300, aapl.getTotalVolume());
            assertEquals("MSFT", aggregates[1].getSymbol());
        }
    }

    @Test
    public void endOfDayPublishesDayBarsAndClearsTheState() {
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 100);
            service.trade("AAPL", 12, 200, T + 200);
            service.trade("MSFT", 50, 100, T + 300);
            // The end-of-day job runs through engine.execute, like the other service calls.
            service.engine.execute(() -> { service.main.performEODProcessing(); return null; });
            List<DayOHLCMessage> days = service.published(DayOHLCMessage.class);
            assertEquals(2, days.size());
            // Makes no assumption about the order in which the day bars were published.
            DayOHLCMessage aapl = days.get(0).getSymbol().equals("AAPL") ? days.get(0) : days.get(1);
            assertEquals(10, aapl.getOpen(), 0);
            assertEquals(12, aapl.getHigh(), 0);
            assertEquals(10, aapl.getLow(), 0);
            assertEquals(12, aapl.getClose(), 0);
            assertEquals(300, aapl.getVolume());
            // The job has finished by the time execute returns.
            assertFalse(service.engine.execute(service.main::isEODRunning));
            // After the state is cleared, no aggregates remain, and the OHLC reply has a null
            // symbol and no candles.
            assertEquals(0, service.aggregates(Market.SIP, "AAPL", "MSFT").getAggregates().length);
            GetLiveOHLCsResponseMessage reply = service.ohlcs(Market.SIP, "AAPL", OHLCFrequency.Minute);
            assertNull(reply.getSymbol());
            assertEquals(0, reply.getCandles().length);
        }
    }

    @Test
    public void clientSendsAsyncAndWaitsLater() {
        try (Service service = new Service()) {
            service.trade("AAPL", 10, 100, T + 100);
            // Both requests go out before any wait; each returned id is used later to match its
            // own reply.
            long ohlcsId = service.client.getLiveOHLCsAsync(Service.ohlcsRequest(Market.SIP, "AAPL", OHLCFrequency.Hour));
            long aggregatesId = service.client.getLiveTradeAggregatesAsync(Service.aggregatesRequest(Market.SIP, "AAPL"));
            assertTrue(aggregatesId != ohlcsId);
            // Waiting in the reverse of the send order still returns the reply for each id.
            GetLiveTradeAggregatesResponseMessage aggregates = (GetLiveTradeAggregatesResponseMessage)service.client.waitForResponse(aggregatesId, 2_000);
            assertEquals(100, aggregates.getAggregates()[0].getTotalVolume());
            GetLiveOHLCsResponseMessage ohlcs = (GetLiveOHLCsResponseMessage)service.client.waitForResponse(ohlcsId, 2_000);
            // The hour candle begins 14 minutes (840_000 ms) before T.
            assertEquals(T - 14 * 60_000, ohlcs.getCandles()[0].getTimestamp());
            // The blocking form with a timeout gives the same single candle.
            assertEquals(1, service.client.getLiveOHLCs(Service.ohlcsRequest(Market.SIP, "AAPL", OHLCFrequency.Hour), 2_000).getCandles().length);
        }
    }

    @Test
    public void configurationFlagsChangeWhatIsPublishedAndStored() {
        // Stores second bars and turns off storing minute bars; second bars are still not
        // published.
        try (Service service = new Service("second.store=true", "minute.store=false")) {
            service.trade("AAPL", 10, 100, T + 100);
            service.trade("AAPL", 11, 100, T + 1_100);
            service.trade("AAPL", 12, 100, T + 60_005);
            // Trades in three seconds (T, T + 1_000 and T + 60_000) give three second candles.
            assertEquals(3, service.ohlcs(Market.SIP, "AAPL", OHLCFrequency.Second).getCandles().length);
            // One minute candle, where the same trades give two with minute storing on.
            assertEquals(1, service.ohlcs(Market.SIP, "AAPL", OHLCFrequency.Minute).getCandles().length);
            // No second bars are published, since second.publish is not set, while minute bars
            // still are.
            assertTrue(service.published(SecondOHLCMessage.class).isEmpty());
            assertFalse(service.published(MinuteOHLCMessage.class).isEmpty());
        }
    }
}
