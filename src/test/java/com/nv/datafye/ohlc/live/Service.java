/*
 * Hosts Main in an AepEngine for tests. It builds Main under optional flags, gives the engine a
 * unique name, collects every published message and starts the dispatch thread. trade feeds trades
 * as bus messages, ohlcs and aggregates query through the client, and published first waits for
 * queued work; close stops the engine.
 */
package com.nv.datafye.ohlc.live;

import com.neeve.aep.AepEngine;
import com.neeve.sma.MessageView;
import com.nv.datafye.roe.GetLiveOHLCsRequestMessage;
import com.nv.datafye.roe.GetLiveOHLCsResponseMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesRequestMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesResponseMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.OHLCFrequency;
import com.nv.datafye.roe.SIPTradeMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Hosts Main on the engine stand-in as the console does: trades come from the feed, queries go
 * through a client built on AbstractClient, published messages are collected.
 */
final class Service implements AutoCloseable {
    /** A minute start inside an hour: 2023-11-14 22:14:00 UTC. */
    static final long T = 1_700_000_040_000L;
    /**
     * AepEngine.create keeps engines in a static map by name, so each Service takes a fresh
     * number.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    final Main main;
    final AepEngine engine;
    final AbstractClient client;
    /**
     * Written on the dispatch thread and read on the test thread.
     */
    private final List<MessageView> published = new CopyOnWriteArrayList<>();

    /** Flags as "second.publish=true"; Main reads them when it is built. */
    Service(String... flags) {
        // Each flag needs an "="; without one, index 1 of the split throws.
        for (String flag : flags)
            System.setProperty("datafye.ohlc.live." + flag.split("=")[0], flag.split("=")[1]);
        try {
            main = new Main();
        } finally {
            // Cleared in finally so no flag reaches a later Service, even if Main's constructor
            // throws.
            for (String flag : flags)
                System.clearProperty("datafye.ohlc.live." + flag.split("=")[0]);
        }
        String name = "test-" + SEQ.incrementAndGet();
        engine = AepEngine.create(name, main);
        // Added before start, so messages sent while handling the prestart event are collected
        // too.
        engine.addMessageListener(published::add);
        engine.start();
        client = new AbstractClient(name, "test", 1) {};
    }

    void trade(String symbol, double price, int size, long exchangeTs) {
        SIPTradeMessage trade = SIPTradeMessage.create();
        trade.setSymbol(symbol);
        trade.setTradePrice(price);
        trade.setTradeSize(size);
        trade.setExchangeTimestamp(exchangeTs);
        // Only queues a rebuilt copy; the trade is handled later on the dispatch thread.
        engine.receiveMessage(trade);
    }

    /** What was published so far, once everything queued before has been handled. */
    <T> List<T> published(Class<T> type) {
        // This no-op is queued at delay 0 behind every task already due, so earlier trades are
        // handled when it returns; delayed messages may still be pending.
        engine.execute(() -> null);
        return published.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    static GetLiveOHLCsRequestMessage ohlcsRequest(Market market, String symbol, OHLCFrequency frequency) {
        GetLiveOHLCsRequestMessage request = GetLiveOHLCsRequestMessage.create();
        // A null argument leaves its field unset, which is how tests send a request missing
        // market, symbol or frequency.
        if (market != null) request.setMarket(market);
        if (symbol != null) request.setSymbol(symbol);
        if (frequency != null) request.setFrequency(frequency);
        return request;
    }

    static GetLiveTradeAggregatesRequestMessage aggregatesRequest(Market market, String... symbols) {
        GetLiveTradeAggregatesRequestMessage request = GetLiveTradeAggregatesRequestMessage.create();
        if (market != null) request.setMarket(market);
        request.setSymbols(symbols);
        return request;
    }

    GetLiveOHLCsResponseMessage ohlcs(Market market, String symbol, OHLCFrequency frequency) {
        return client.getLiveOHLCs(ohlcsRequest(market, symbol, frequency));
    }

    GetLiveTradeAggregatesResponseMessage aggregates(Market market, String... symbols) {
        return client.getLiveTradeAggregates(aggregatesRequest(market, symbols));
    }

    @Override
    public void close() {
        // stop queues its end behind every due task and joins the dispatch thread.
        engine.stop();
    }
}
