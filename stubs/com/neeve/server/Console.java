// Stand-in for the messaging platform: a console that plays the server's part (hosts the app, feeds trades, sends queries, runs commands).
package com.neeve.server;

import com.neeve.aep.AepEngine;
import com.neeve.cli.annotations.Command;
import com.neeve.rog.IRogJsonizable;
import com.neeve.sma.MessageView;
import com.nv.datafye.roe.GetLiveOHLCsRequestMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesRequestMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.OHLCFrequency;
import com.nv.datafye.roe.SIPTradeMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class Console {
    private static final String USAGE = "trade SYMBOL PRICE SIZE [EXCHANGE_TIMESTAMP_MS] | ohlcs MARKET SYMBOL FREQUENCY | aggregates MARKET SYMBOL...";

    /** Word i, or null when it is missing or '-'. */
    private static String word(String[] w, int i) {
        return i < w.length && !w[i].equals("-") ? w[i] : null;
    }

    private static String show(String arrow, MessageView m) {
        return arrow + " " + m.getClass().getSimpleName() + " " + (m instanceof IRogJsonizable j ? j.toJsonString() : m);
    }

    /** args[0]: the app class, hosted by the engine "datafye-ohlc-live"; commands are read from stdin until EOF. */
    public static void main(String[] args) throws Exception {
        Object app = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        AepEngine engine = AepEngine.create("datafye-ohlc-live", app);
        engine.addMessageListener(m -> System.out.println(show("-->", m)));
        engine.start();
        var client = new com.nv.datafye.ohlc.live.AbstractClient("datafye-ohlc-live", "console", 1) {};
        Map<String, Method> commands = new TreeMap<>();
        for (Method m : app.getClass().getMethods()) {
            Command c = m.getAnnotation(Command.class);
            if (c != null)
                commands.put(c.name(), m);
        }
        System.out.println("Console playing the server's part for " + args[0] + ": " + USAGE + " | "
            + String.join(" | ", commands.keySet()) + " ('-' leaves a field unset; EOF stops)");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        long sequence = 0;
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            String s;
            try {
                switch (w[0]) {
                case "":
                    break;
                case "trade":
                    SIPTradeMessage trade = SIPTradeMessage.create();
                    if ((s = word(w, 1)) != null) trade.setSymbol(s);
                    if ((s = word(w, 2)) != null) trade.setTradePrice(Double.parseDouble(s));
                    if ((s = word(w, 3)) != null) trade.setTradeSize(Integer.parseInt(s));
                    if (w.length <= 4) trade.setExchangeTimestamp(System.currentTimeMillis());
                    else if ((s = word(w, 4)) != null) trade.setExchangeTimestamp(Long.parseLong(s));
                    trade.setSequenceNumber(++sequence);
                    engine.receiveMessage(trade);
                    break;
                case "ohlcs":
                    GetLiveOHLCsRequestMessage ohlcs = GetLiveOHLCsRequestMessage.create();
                    if ((s = word(w, 1)) != null) ohlcs.setMarket(Market.valueOf(s));
                    if ((s = word(w, 2)) != null) ohlcs.setSymbol(s);
                    if ((s = word(w, 3)) != null) ohlcs.setFrequency(OHLCFrequency.valueOf(s));
                    System.out.println(show("<--", client.getLiveOHLCs(ohlcs)));
                    break;
                case "aggregates":
                    GetLiveTradeAggregatesRequestMessage aggregates = GetLiveTradeAggregatesRequestMessage.create();
                    if ((s = word(w, 1)) != null) aggregates.setMarket(Market.valueOf(s));
                    String[] symbols = Arrays.stream(w).skip(2).filter(x -> !x.equals("-")).toArray(String[]::new);
                    if (symbols.length > 0) aggregates.setSymbols(symbols);
                    System.out.println(show("<--", client.getLiveTradeAggregates(aggregates)));
                    break;
                default:
                    Method command = commands.get(w[0]);
                    if (command == null)
                        throw new IllegalArgumentException("unknown command '" + w[0] + "'");
                    Object result = engine.execute(() -> {
                        try {
                            return command.invoke(app);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof Exception x ? x : e;
                        }
                    });
                    System.out.println(w[0] + " -> " + (command.getReturnType() == void.class ? "done" : result));
                }
            } catch (IllegalArgumentException e) {
                System.out.println("bad line (" + e.getMessage() + "); usage: " + USAGE + " | " + String.join(" | ", commands.keySet()));
            } catch (RuntimeException e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e.getMessage()));
            }
        }
        engine.stop();
    }
}
