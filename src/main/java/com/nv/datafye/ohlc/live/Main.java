/*
 * Builds per-symbol second, minute and hour OHLC candles and daily trade aggregates from SIP trade
 * messages, keeping all per-symbol data in a Repository that the engine hands to each handler. A
 * trade is deserialized into one reused callback object, dropped if its size is under 100, and
 * applied to every enabled period bar and to the day aggregates. A bar is published and copied to
 * history when a later trade falls past its period. A self-rescheduling alarm, started by the
 * first message and firing every 100 ms or less, also publishes bars when the wall clock crosses a
 * boundary. Request handlers reply with stored and current candles or day aggregates, and the
 * perform_eod command injects a message that publishes a day OHLC per symbol and empties the
 * repository.
 */
package com.nv.datafye.ohlc.live;

import com.neeve.aep.AepEngine;
import com.neeve.aep.AepMessageSender;
import com.neeve.aep.AepScheduleEvent;
import com.neeve.aep.IAepApplicationStateFactory;
import com.neeve.aep.annotations.EventHandler;
import com.neeve.aep.event.AepMessagingPrestartEvent;
import com.neeve.cli.annotations.Command;
import com.neeve.config.Config;
import com.neeve.lang.XIterator;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.lang.XStringIterator;
import com.neeve.server.app.annotations.AppHAPolicy;
import com.neeve.server.app.annotations.AppInjectionPoint;
import com.neeve.server.app.annotations.AppStateFactoryAccessor;
import com.neeve.sma.MessageView;
import com.neeve.trace.Tracer;
import com.nv.datafye.ohlc.live.messages.AlarmMessage;
import com.nv.datafye.ohlc.live.state.CurrentDayAggregates;
import com.nv.datafye.ohlc.live.state.CurrentHourOHLC;
import com.nv.datafye.ohlc.live.state.CurrentMinuteOHLC;
import com.nv.datafye.ohlc.live.state.CurrentSecondOHLC;
import com.nv.datafye.ohlc.live.state.HistoricalOHLC;
import com.nv.datafye.ohlc.live.state.Repository;
import com.nv.datafye.ohlc.live.state.Symbol;
import com.nv.datafye.roe.AggregateFieldsWithSymbol;
import com.nv.datafye.roe.DayOHLCMessage;
import com.nv.datafye.roe.EODMessage;
import com.nv.datafye.roe.EmptyMessage;
import com.nv.datafye.roe.GetLiveOHLCsRequestMessage;
import com.nv.datafye.roe.GetLiveOHLCsResponseMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesRequestMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesResponseMessage;
import com.nv.datafye.roe.HourOHLCMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.MinuteOHLCMessage;
import com.nv.datafye.roe.OHLCFrequency;
import com.nv.datafye.roe.SIPTradeMessage;
import com.nv.datafye.roe.SecondOHLCMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * State replication is the HA policy, so per-symbol data lives in the Repository from the state
 * factory; the fields of this class hold only configuration, scratch objects and engine handles.
 */
@AppHAPolicy(AepEngine.HAPolicy.StateReplication)
public class Main
{

    /**
     * Upper bound in ms on the gap between alarms; scheduleNextAlarm takes the smaller of this and
     * the time left in the current second, so each second boundary is seen soon after it passes.
     */
    private static final int OHLC_ALARM_INTERVAL = 100;

    // Configurable processing flags
    private final boolean _publishSecondOHLCs = Config.getValue("datafye.ohlc.live.second.publish", false);
    /**
     * A period's bar is updated from trades when either its publish or its store flag is set.
     * Publish flags also gate the alarm's boundary checks, and store flags gate appending to
     * history. By default second bars are off and minute and hour bars are on.
     */
    private final boolean _storeSecondOHLCs = Config.getValue("datafye.ohlc.live.second.store", false);
    private final boolean _publishMinuteOHLCs = Config.getValue("datafye.ohlc.live.minute.publish", true);
    private final boolean _storeMinuteOHLCs = Config.getValue("datafye.ohlc.live.minute.store", true);
    private final boolean _publishHourOHLCs = Config.getValue("datafye.ohlc.live.hour.publish", true);
    private final boolean _storeHourOHLCs = Config.getValue("datafye.ohlc.live.hour.store", true);

    // Reusable callback handler for SIPTradeMessage;
    private final class SIPTradeMessagePojo extends SIPTradeMessage.Deserializer.AbstractCallbackImpl{
        /**
         * Filled by the deserializer callbacks below. A single instance serves every trade, so its
         * values hold only until the next reset and run.
         */
        final XString symbol = XString.create();
        double price;
        int size;
        long exchangeTs;
        long sno;

        /**
         * Zeroes every field before a message is deserialized, so a field the message lacks reads
         * as zero or empty instead of the previous trade's value. Returns this so it can be passed
         * straight to run.
         */
        final SIPTradeMessagePojo reset() {
            this.symbol.clear(false);
            this.price = 0;
            this.size = 0;
            this.exchangeTs = 0;
            this.sno = 0;
            return this;
        }

        @Override
        public final void handleTradePrice(double val) {
            this.price = val;
        }

        @Override
        public final void handleTradeSize(int val) {
            this.size = val;
        }

        @Override
        public final void handleExchangeTimestamp(long val) {
            this.exchangeTs = val;
        }

        @Override
        public final void handleSequenceNumber(long val) {
            this.sno = val;
        }

        @Override
        public final void handleSymbol(XStringDeserializer val) {
            // Writes the symbol into this object's reusable XString rather than keeping the
            // deserializer.
            val.getTo(this.symbol);
        }
    }
    /**
     * The one trade holder, reused by onSIPTradeMessage for each trade.
     */
    private final SIPTradeMessagePojo _sipTradeMessagePojo = new SIPTradeMessagePojo();
    /**
     * Scratch name buffer that the aggregates request handler fills for each requested symbol in
     * turn.
     */
    private final XString _tempXString = XString.create();

    // Transient state
    private final GregorianCalendar _calendar = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
    private final Tracer _tracer = Tracer.get("datafye.ohlc.live");
    /**
     * Injected by the server; used to schedule alarms and to inject the EOD message.
     */
    private AepEngine _engine;
    private AepMessageSender _messageSender;
    /**
     * Most recent alarm scheduled; read only to log its delay when debug tracing is on.
     */
    private AepScheduleEvent _alarmEvent;
    /**
     * Volatile because the command methods set and read it, while onEODMessage clears it when EOD
     * processing completes.
     */
    private volatile boolean _eodRunning;

    // Constructor
    public Main() {
        _tracer.log("Configuration {", Tracer.Level.CONFIG);
        _tracer.log("...storeSecondOHCs=" + _storeSecondOHLCs, Tracer.Level.CONFIG);
        _tracer.log("...publishSecondOHCs=" + _publishSecondOHLCs, Tracer.Level.CONFIG);
        _tracer.log("...storeMinuteOHCs=" + _storeMinuteOHLCs, Tracer.Level.CONFIG);
        _tracer.log("...publishMinuteOHCs=" + _publishMinuteOHLCs, Tracer.Level.CONFIG);
        _tracer.log("...storeHourOHCs=" + _storeHourOHLCs, Tracer.Level.CONFIG);
        _tracer.log("...publishHourOHCs=" + _publishHourOHLCs, Tracer.Level.CONFIG);
        _tracer.log("}", Tracer.Level.CONFIG);
    }

    // Utility methods
    private final int msToEndOfCurrentSecond() {
        // Returns 1 to 1000, never 0: exactly on a boundary the result is 1000. Epoch millis are
        // UTC, so periods align to UTC boundaries. Example: at ...123457 ms the result is 1000 -
        // 457 = 543.
        return (int)(1000 - System.currentTimeMillis() % 1000);
    }

    private final int msToEndOfCurrentMinute() {
        // Same countdown for the minute, range 1 to 60000.
        return (int)(60000 - System.currentTimeMillis() % 60000);
    }

    private final int msToEndOfCurrentHour() {
        // Hour countdown, range 1 to 3,600,000, which fits in an int.
        return (int)(60 * 60000 - System.currentTimeMillis() % (60 * 60000));
    }

    private final long startOfSecondContainingMillisTimestamp(long ts) {
        // Floors to the start of the second. Example: 1,700,000,123,456 becomes 1,700,000,123,000.
        return ts / 1000 * 1000;
    }

    private final long startOfMinuteContainingMillisTimestamp(long ts) {
        // Floors to the start of the minute; used as a minute bar's timestamp.
        return ts / 60000 * 60000;
    }

    private final long startOfHourContainingMillisTimestamp(long ts) {
        // Floors to the start of the hour; used as an hour bar's timestamp.
        return ts / (60 * 60000) * (60 * 60000);
    }

    private final long startOfDayContainingMillisTimestamp(long ts) {
        return ts / (24 * 60 * 60000) * (24 * 60 * 60000);
    }

    private final boolean hasMillisTimestampRolledOverSecond(long ts, long startOfSecond) {
        // True once ts is a full second or more past the bar's floored start, meaning ts lies in a
        // later second. Example: start 123000 gives false at ts 123999 and true at 124000. A ts
        // before the start gives a negative gap and false, so the trade is folded into the current
        // bar.
        return ts - startOfSecond >= 1000;
    }

    private final boolean hasMillisTimestampRolledOverMinute(long ts, long startOfMinute) {
        // Minute version of the rollover test; the gap must reach 60000 ms.
        return ts - startOfMinute >= 60000;
    }

    private final boolean hasMillisTimestampRolledOverHour(long ts, long startOfHour) {
        // Hour version of the rollover test; the gap must reach 3,600,000 ms.
        return ts - startOfHour >= (60 * 60000);
    }

    private final void scheduleNextAlarm() {
        // Example: with 50 ms left in the second the delay is 50; with 700 ms left it is 100.
        int delay = Math.min(OHLC_ALARM_INTERVAL, msToEndOfCurrentSecond());
        if(_tracer.debug)
            _tracer.log("Set alarm for " + delay + "ms", Tracer.Level.DEBUG);

        // Each alarm handler calls back here, so this schedule keeps the chain going.
        _alarmEvent = _engine.scheduleMessage(AlarmMessage.create(), delay);
    }

    /**
     * Looks the symbol up by name. When it is absent and createIfNotExist is set, a new Symbol is
     * created, stored under that name and given a copy of it. Otherwise the result is null for an
     * unknown name.
     */
    private final Symbol getSymbol(XString symbolName, Repository repository, boolean createIfNotExist) {
        Symbol symbol = repository.getSymbols().get(symbolName);
        if(symbol == null && createIfNotExist) {
            repository.getSymbols().put(symbolName, symbol = Symbol.create());
            symbol.setNameFrom(symbolName);
        }
        return symbol;
    }

    private final Symbol getSymbol(XString symbolName, Repository repository) {
        // Always creates; only the trade handler uses this form, so only trades add symbols to the
        // repository.
        return getSymbol(symbolName, repository, true);
    }

    // Second OHLC
    private final CurrentSecondOHLC newCurrentSecondOHLC(Symbol symbol) {
        // Creates a bar and attaches it to the symbol, which owns it from then on.
        CurrentSecondOHLC ohlc = CurrentSecondOHLC.create();
        symbol.setCurrentSecondOHLC(ohlc);
        return ohlc;
    }

    private final CurrentSecondOHLC getCurrentSecondOHLC(Symbol symbol) {
        CurrentSecondOHLC ohlc = symbol.getCurrentSecondOHLC();
        // Created lazily on first use, so a symbol has no second bar until a trade or a periodic
        // check needs one.
        if(ohlc == null)
            ohlc = newCurrentSecondOHLC(symbol);
        return ohlc;
    }

    private final CurrentSecondOHLC clearCurrentSecondOHLC(CurrentSecondOHLC ohlc) {
        // The bar object is reused for the next period. The apply method treats a zero volume as
        // an empty bar, so after this the next trade sets a fresh timestamp and open.
        ohlc.clearVolume();
        ohlc.clear(false, false);
        return ohlc;
    }

    // Minute OHLC
    private final CurrentMinuteOHLC newCurrentMinuteOHLC(Symbol symbol) {
        // Creates a minute bar and attaches it to the symbol, as for second bars.
        CurrentMinuteOHLC ohlc = CurrentMinuteOHLC.create();
        symbol.setCurrentMinuteOHLC(ohlc);
        return ohlc;
    }

    private final CurrentMinuteOHLC getCurrentMinuteOHLC(Symbol symbol) {
        CurrentMinuteOHLC ohlc = symbol.getCurrentMinuteOHLC();
        // Minute bar created lazily, as for second bars.
        if(ohlc == null)
            ohlc = newCurrentMinuteOHLC(symbol);
        return ohlc;
    }

    private final CurrentMinuteOHLC clearCurrentMinuteOHLC(CurrentMinuteOHLC ohlc) {
        // Resets the minute bar for reuse; zero volume marks it empty for the next trade.
        ohlc.clearVolume();
        ohlc.clear(false, false);
        return ohlc;
    }

    // Hour OHLC
    private final CurrentHourOHLC newCurrentHourOHLC(Symbol symbol) {
        // Creates an hour bar and attaches it to the symbol, as for second bars.
        CurrentHourOHLC ohlc = CurrentHourOHLC.create();
        symbol.setCurrentHourOHLC(ohlc);
        return ohlc;
    }

    private final CurrentHourOHLC getCurrentHourOHLC(Symbol symbol) {
        CurrentHourOHLC ohlc = symbol.getCurrentHourOHLC();
        // Hour bar created lazily, as for second bars.
        if(ohlc == null)
            ohlc = newCurrentHourOHLC(symbol);
        return ohlc;
    }

    private final CurrentHourOHLC clearCurrentHourOHLC(CurrentHourOHLC ohlc) {
        // Resets the hour bar for reuse; zero volume marks it empty for the next trade.
        ohlc.clearVolume();
        ohlc.clear(false, false);
        return ohlc;
    }

    // Day Aggregates
    private final long getCurrentDayTimestamp() {
        // Uses the wall clock, not a trade time, and the New York time zone of the shared
        // calendar. The result is 00:00:00.000 New York time of today's date there, as epoch
        // millis.
        _calendar.setTimeInMillis(System.currentTimeMillis());
        _calendar.set(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DATE), 0, 0, 0);
        _calendar.set(Calendar.MILLISECOND, 0);
        return _calendar.getTimeInMillis();
    }

    private final CurrentDayAggregates newCurrentDayAggregates(Symbol symbol) {
        CurrentDayAggregates aggregates = CurrentDayAggregates.create();
        // Name and day timestamp are set once at creation; the trade handler never resets these
        // aggregates.
        aggregates.setSymbolFrom(symbol.getNameUnsafe());
        aggregates.setTimestamp(getCurrentDayTimestamp());
        symbol.setCurrentDayAggregates(aggregates);
        return aggregates;
    }

    private final CurrentDayAggregates getCurrentDayAggregates(Symbol symbol) {
        CurrentDayAggregates aggregates= symbol.getCurrentDayAggregates();
        if(aggregates == null)
            aggregates = newCurrentDayAggregates(symbol);
        return aggregates;
    }

    // OHLC publication
    private final boolean publishSecondOHLC(Symbol symbol, CurrentSecondOHLC ohlc, boolean fromTrade) {
        // Sends only when second publishing is enabled and the bar changed since it was last sent.
        // Marking it published stops the alarm and the rollover path from resending identical
        // data, until a new trade clears the flag. Returns whether a message went out.
        if(_publishSecondOHLCs && !ohlc.getPublished()) {
            SecondOHLCMessage message = SecondOHLCMessage.create();
            SecondOHLCMessage.Serializer serializer = message.serializer(256);
            serializer
                .symbol(symbol.getNameUnsafe())
                .timestamp(ohlc.getTimestamp())
                .open(ohlc.getOpen())
                .high(ohlc.getHigh())
                .low(ohlc.getLow())
                .close(ohlc.getClose())
                .volume(ohlc.getVolume())
                .done();
            if(_tracer.verbose)
                _tracer.log("--> [SecondOHLC] " + message.toJsonString() + " [fromTrade=" + fromTrade + "]", Tracer.Level.VERBOSE);
            _messageSender.sendMessage(message);
            ohlc.setPublished(true);
            return true;
        }
        return false;
    }

    private final boolean publishMinuteOHLC(Symbol symbol, CurrentMinuteOHLC ohlc, boolean fromTrade) {
        // Same rule as second bars: send once per change, only when minute publishing is enabled.
        if(_publishMinuteOHLCs && !ohlc.getPublished()) {
            MinuteOHLCMessage message = MinuteOHLCMessage.create();
            MinuteOHLCMessage.Serializer serializer = message.serializer(256);
            serializer
                .symbol(symbol.getNameUnsafe())
                .timestamp(ohlc.getTimestamp())
                .open(ohlc.getOpen())
                .high(ohlc.getHigh())
                .low(ohlc.getLow())
                .close(ohlc.getClose())
                .volume(ohlc.getVolume())
                .done();
            if(_tracer.verbose)
                _tracer.log("--> [MinuteOHLC] " + message.toJsonString() + " [fromTrade=" + fromTrade + "]", Tracer.Level.VERBOSE);
            _messageSender.sendMessage(message);
            ohlc.setPublished(true);
            return true;
        }
        return false;
    }

    private final boolean publishHourOHLC(Symbol symbol, CurrentHourOHLC ohlc, boolean fromTrade) {
        // Same rule as second bars: send once per change, only when hour publishing is enabled.
        if(_publishHourOHLCs && !ohlc.getPublished()) {
            HourOHLCMessage message = HourOHLCMessage.create();
            HourOHLCMessage.Serializer serializer = message.serializer(256);
            serializer
                .symbol(symbol.getNameUnsafe())
                .timestamp(ohlc.getTimestamp())
                .open(ohlc.getOpen())
                .high(ohlc.getHigh())
                .low(ohlc.getLow())
                .close(ohlc.getClose())
                .volume(ohlc.getVolume())
                .done();
            if(_tracer.verbose)
                _tracer.log("--> [HourOHLC] " + message.toJsonString() + " [fromTrade=" + fromTrade + "]", Tracer.Level.VERBOSE);
            _messageSender.sendMessage(message);
            ohlc.setPublished(true);
            return true;
        }
        return false;
    }

    private final boolean publishDayOHLC(Symbol symbol, CurrentDayAggregates aggregates) {
        // Sent unconditionally; the last price becomes the close and the total volume becomes the
        // volume. Always returns true.
        DayOHLCMessage message = DayOHLCMessage.create();
        DayOHLCMessage.Serializer serializer = message.serializer(256);
        serializer
            .symbol(symbol.getNameUnsafe())
            .timestamp(aggregates.getTimestamp())
            .open(aggregates.getOpenPrice())
            .high(aggregates.getHighPrice())
            .low(aggregates.getLowPrice())
            .close(aggregates.getLastPrice())
            .volume(aggregates.getTotalVolume())
            .done();
        if(_tracer.verbose)
            _tracer.log("--> [DayOHLC] " + message.toJsonString(), Tracer.Level.VERBOSE);
        _messageSender.sendMessage(message);
        return true;
    }

    // Add current OHLCs to histories

    private final HistoricalOHLC createHistoricalOHLCFromCurrentOHLC(CurrentSecondOHLC currentOhlc) {
        // Copies the bar's values into a new history entry, so the current bar can be cleared and
        // reused afterwards.
        final HistoricalOHLC historicalOhlc = HistoricalOHLC.create();
        historicalOhlc
            .serializer()
            .timestamp(currentOhlc.getTimestamp())
            .open(currentOhlc.getOpen())
            .high(currentOhlc.getHigh())
            .low(currentOhlc.getLow())
            .close(currentOhlc.getClose())
            .volume(currentOhlc.getVolume())
            .done();
        return historicalOhlc;
    }

    private final void addHistoricalOHLCToSymbol(Symbol symbol, CurrentSecondOHLC currentOhlc) {
        // Only when second storing is enabled; the snapshot is offered to the symbol's second
        // history queue, which EOD drains.
        if(_storeSecondOHLCs)
            symbol.getHistoricalSecondOHLCs().offer(createHistoricalOHLCFromCurrentOHLC(currentOhlc));
    }

    private final HistoricalOHLC createHistoricalOHLCFromCurrentOHLC(CurrentMinuteOHLC currentOhlc) {
        // Copies the minute bar's values into a new history entry so the bar can be reused.
        final HistoricalOHLC historicalOhlc = HistoricalOHLC.create();
        historicalOhlc
            .serializer()
            .timestamp(currentOhlc.getTimestamp())
            .open(currentOhlc.getOpen())
            .high(currentOhlc.getHigh())
            .low(currentOhlc.getLow())
            .close(currentOhlc.getClose())
            .volume(currentOhlc.getVolume())
            .done();
        return historicalOhlc;
    }

    private final void addHistoricalOHLCToSymbol(Symbol symbol, CurrentMinuteOHLC currentOhlc) {
        // Offered to the minute history only when minute storing is enabled.
        if(_storeMinuteOHLCs)
            symbol.getHistoricalMinuteOHLCs().offer(createHistoricalOHLCFromCurrentOHLC(currentOhlc));
    }

    private final HistoricalOHLC createHistoricalOHLCFromCurrentOHLC(CurrentHourOHLC currentOhlc) {
        // Copies the hour bar's values into a new history entry so the bar can be reused.
        final HistoricalOHLC historicalOhlc = HistoricalOHLC.create();
        historicalOhlc
            .serializer()
            .timestamp(currentOhlc.getTimestamp())
            .open(currentOhlc.getOpen())
            .high(currentOhlc.getHigh())
            .low(currentOhlc.getLow())
            .close(currentOhlc.getClose())
            .volume(currentOhlc.getVolume())
            .done();
        return historicalOhlc;
    }
    private final void addHistoricalOHLCToSymbol(Symbol symbol, CurrentHourOHLC currentOhlc) {
        // Offered to the hour history only when hour storing is enabled.
        if(_storeHourOHLCs)
            symbol.getHistoricalHourOHLCs().offer(createHistoricalOHLCFromCurrentOHLC(currentOhlc));
    }

    // Update second OHLC etc when receiving trades

    private final void applyTradeToCurrentSecondOHLC(Symbol symbol, SIPTradeMessagePojo sipTradeMessagePojo) {
        if(_tracer.debug) _tracer.log("Applying trade to second OHLC...", Tracer.Level.DEBUG);
        CurrentSecondOHLC ohlc = getCurrentSecondOHLC(symbol);
        // Only a non-empty bar can roll. It is first published (if enabled and unsent) and copied
        // to history, and only then cleared; clearing first would lose its values. Seconds with no
        // trades produce no bar.
        if(ohlc.getVolume() > 0 && hasMillisTimestampRolledOverSecond(sipTradeMessagePojo.exchangeTs, ohlc.getTimestamp())) {
            if(_tracer.debug) _tracer.log("...current OHLC has rolled over. publishing and adding to historical...", Tracer.Level.DEBUG);
            publishSecondOHLC(symbol, ohlc, true);
            addHistoricalOHLCToSymbol(symbol, ohlc);
            ohlc = clearCurrentSecondOHLC(ohlc);
        }

        // Zero volume means this trade opens the bar. Example: a trade at ...123456 ms for 10.5
        // gives timestamp ...123000 and open 10.5.
        if(ohlc.getVolume() == 0) {
            ohlc.setTimestamp(startOfSecondContainingMillisTimestamp(sipTradeMessagePojo.exchangeTs));
            ohlc.setOpen(sipTradeMessagePojo.price);
        }
        ohlc.setHigh(Math.max(ohlc.getHigh(), sipTradeMessagePojo.price));
        // hasLow lets the first trade set low directly instead of comparing against an unset
        // value.
        ohlc.setLow(ohlc.hasLow() ? Math.min(ohlc.getLow(), sipTradeMessagePojo.price) : sipTradeMessagePojo.price);
        ohlc.setClose(sipTradeMessagePojo.price);
        // Volume sums trade sizes and count tallies trades; trades under 100 shares never get
        // here.
        ohlc.setVolume(ohlc.getVolume() + sipTradeMessagePojo.size);
        ohlc.setCount(ohlc.getCount() + 1);
        // The bar has new data, so the next alarm at a boundary or the next rollover may publish
        // it again.
        ohlc.clearPublished();

        if(_tracer.debug) _tracer.log("|   [CurrentSecondOHLC] " + ohlc.toJsonString() + ".", Tracer.Level.DEBUG);
    }

    private final void applyTradeToCurrentMinuteOHLC(Symbol symbol, SIPTradeMessagePojo sipTradeMessagePojo) {
        if(_tracer.debug) _tracer.log("Applying trade to minute OHLC...", Tracer.Level.DEBUG);
        CurrentMinuteOHLC ohlc = getCurrentMinuteOHLC(symbol);
        // Same flow as the second bar: publish, store and clear a non-empty bar once the trade
        // passes its minute, then fold the trade in.
        if(ohlc.getVolume() > 0 && hasMillisTimestampRolledOverMinute(sipTradeMessagePojo.exchangeTs, ohlc.getTimestamp())) {
            if(_tracer.debug) _tracer.log("...current OHLC has rolled over. publishing and adding to historical...", Tracer.Level.DEBUG);
            publishMinuteOHLC(symbol, ohlc, true);
            addHistoricalOHLCToSymbol(symbol, ohlc);
            ohlc = clearCurrentMinuteOHLC(ohlc);
        }

        if(ohlc.getVolume() == 0) {
            // First trade of the minute: floored timestamp and open price.
            ohlc.setTimestamp(startOfMinuteContainingMillisTimestamp(sipTradeMessagePojo.exchangeTs));
            ohlc.setOpen(sipTradeMessagePojo.price);
        }
        ohlc.setHigh(Math.max(ohlc.getHigh(), sipTradeMessagePojo.price));
        ohlc.setLow(ohlc.hasLow() ? Math.min(ohlc.getLow(), sipTradeMessagePojo.price) : sipTradeMessagePojo.price);
        ohlc.setClose(sipTradeMessagePojo.price);
        ohlc.setVolume(ohlc.getVolume() + sipTradeMessagePojo.size);
        ohlc.setCount(ohlc.getCount() + 1);
        // New data makes the minute bar publishable again.
        ohlc.clearPublished();

        if(_tracer.debug) _tracer.log("|   [CurrentMinuteOHLC] " + ohlc.toJsonString() + ".", Tracer.Level.DEBUG);
    }

    private final void applyTradeToCurrentHourOHLC(Symbol symbol, SIPTradeMessagePojo sipTradeMessagePojo) {
        if(_tracer.debug) _tracer.log("Applying trade to hour OHLC...", Tracer.Level.DEBUG);
        CurrentHourOHLC ohlc = getCurrentHourOHLC(symbol);
        // Same flow for hours: a non-empty bar is finalized once the trade lies in a later hour.
        if(ohlc.getVolume() > 0 && hasMillisTimestampRolledOverHour(sipTradeMessagePojo.exchangeTs, ohlc.getTimestamp())) {
            if(_tracer.debug) _tracer.log("...current OHLC has rolled over. publishing and adding to historical...", Tracer.Level.DEBUG);
            publishHourOHLC(symbol, ohlc, true);
            addHistoricalOHLCToSymbol(symbol, ohlc);
            ohlc = clearCurrentHourOHLC(ohlc);
        }

        if(ohlc.getVolume() == 0) {
            // First trade of the hour: floored timestamp and open price.
            ohlc.setTimestamp(startOfHourContainingMillisTimestamp(sipTradeMessagePojo.exchangeTs));
            ohlc.setOpen(sipTradeMessagePojo.price);
        }
        ohlc.setHigh(Math.max(ohlc.getHigh(), sipTradeMessagePojo.price));
        ohlc.setLow(ohlc.hasLow() ? Math.min(ohlc.getLow(), sipTradeMessagePojo.price) : sipTradeMessagePojo.price);
        ohlc.setClose(sipTradeMessagePojo.price);
        ohlc.setVolume(ohlc.getVolume() + sipTradeMessagePojo.size);
        ohlc.setCount(ohlc.getCount() + 1);
        // New data makes the hour bar publishable again.
        ohlc.clearPublished();

        if(_tracer.debug) _tracer.log("|   [CurrentHourOHLC  ] " + ohlc.toJsonString() + ".", Tracer.Level.DEBUG);
    }

    private final void applyTradeToCurrentDayAggregates(Symbol symbol, SIPTradeMessagePojo sipTradeMessagePojo) {
        if(_tracer.debug) _tracer.log("Applying trade to day aggregates...", Tracer.Level.DEBUG);
        CurrentDayAggregates aggregates = getCurrentDayAggregates(symbol);
        // No rollover test here; the aggregates accumulate until EOD removes the symbol. Zero
        // total volume marks the first trade, which sets the open price and exchange-time open
        // time.
        if(aggregates.getTotalVolume() == 0) {
            aggregates.setOpenPrice(sipTradeMessagePojo.price);
            aggregates.setOpenTime(sipTradeMessagePojo.exchangeTs);
        }
        aggregates.setHighPrice(Math.max(aggregates.getHighPrice(), sipTradeMessagePojo.price));
        // As with bars, hasLowPrice lets the first trade set the low outright.
        aggregates.setLowPrice(aggregates.hasLowPrice() ? Math.min(aggregates.getLowPrice(), sipTradeMessagePojo.price) : sipTradeMessagePojo.price);
        aggregates.setLastPrice(sipTradeMessagePojo.price);
        aggregates.setLastSize(sipTradeMessagePojo.size);
        aggregates.setLastTime(sipTradeMessagePojo.exchangeTs);
        aggregates.setTotalCount(aggregates.getTotalCount() + 1);
        aggregates.setTotalVolume(aggregates.getTotalVolume() + sipTradeMessagePojo.size);

        if(_tracer.debug) _tracer.log("|   [CurrentDayAggregates  ] " + aggregates.toJsonString() + ".", Tracer.Level.DEBUG);
    }

    // Run periodic checks for OHLC

    private final void runPeriodicCheckAndPublishForSecondOHLC(Symbol symbol) {
        // Runs only from the alarm after a wall-clock second boundary. The bar then still holds
        // the period just ended, because only a later trade clears it. After this publish, that
        // trade's rollover step skips the send but still stores the bar. As a side effect, a
        // missing bar is created empty.
        if(_tracer.debug) _tracer.log("...[" + symbol.getNameUnsafe() + "] Second OHLC...", Tracer.Level.DEBUG);
        CurrentSecondOHLC ohlc = getCurrentSecondOHLC(symbol);
        if(ohlc.getVolume() > 0) {
            if(!publishSecondOHLC(symbol, ohlc, false) && _tracer.debug)
                _tracer.log("......already published", Tracer.Level.DEBUG);
        } else if(_tracer.debug)
            _tracer.log("......no volume", Tracer.Level.DEBUG);
    }

    private final void runPeriodicCheckAndPublishForMinuteOHLC(Symbol symbol) {
        if(_tracer.debug) _tracer.log("...[" + symbol.getNameUnsafe() + "] Minute OHLC...", Tracer.Level.DEBUG);
        CurrentMinuteOHLC ohlc = getCurrentMinuteOHLC(symbol);
        // Publishes the minute bar if it has volume and was not already sent; a missing bar is
        // created empty.
        if(ohlc.getVolume() > 0) {
            if(!publishMinuteOHLC(symbol, ohlc, false) && _tracer.debug)
                _tracer.log("......already published", Tracer.Level.DEBUG);
        } else if(_tracer.debug)
            _tracer.log("......no volume", Tracer.Level.DEBUG);
    }

    private final void runPeriodicCheckAndPublishForHourOHLC(Symbol symbol) {
        if(_tracer.debug) _tracer.log("...[" + symbol.getNameUnsafe() + "] Hour OHLC...", Tracer.Level.DEBUG);
        CurrentHourOHLC ohlc = getCurrentHourOHLC(symbol);
        // Publishes the hour bar if it has volume and was not already sent; a missing bar is
        // created empty.
        if(ohlc.getVolume() > 0) {
            if(!publishHourOHLC(symbol, ohlc, false) && _tracer.debug)
                _tracer.log("......already published", Tracer.Level.DEBUG);
        } else if(_tracer.debug)
            _tracer.log("......no volume", Tracer.Level.DEBUG);
    }

    // Injection points

    @AppStateFactoryAccessor
    public IAepApplicationStateFactory getStateFactory() {
        // Supplies the Repository that the handlers below take as their second argument; it starts
        // empty.
        return new IAepApplicationStateFactory(){
            @Override
            public final Repository createState(MessageView view) {
                return Repository.create();
            }
        };
    }

    @AppInjectionPoint
    public void setEngine(AepEngine engine) {
        // Must be set before any alarm is scheduled or EOD is requested.
        _engine = engine;
    }

    @AppInjectionPoint
    public void setMessageSender(AepMessageSender messageSender) {
        // Used for every publish and every request reply.
        _messageSender = messageSender;
    }

    // Commands

    @Command(
        name = "perform_eod",
        displayName = "Perform EOD processing",
        description = "Instructs the service to perform EOD processing"
    )
    public final void performEODProcessing() throws Exception {
        // Set before the injection, so is_eod_running reports true from the moment the command
        // returns. The work itself runs in onEODMessage, whose finally block clears the flag.
        _eodRunning = true;
        _engine.injectMessage(EODMessage.create());
    }

    @Command(
        name = "is_eod_running",
        displayName = "Check if EOD is running",
        description = "Fetches whether EOD is currently running on the service or not"
    )
    public final boolean isEODRunning() {
        return _eodRunning;
    }

    // Event Handlers

    @EventHandler
    public final void onMessagingPrestart(AepMessagingPrestartEvent event) {
        // Makes onFirstMessage run once messaging starts, which starts the alarm chain.
        event.setFirstMessage(EmptyMessage.create());
    }

    @EventHandler
    public final void onFirstMessage(EmptyMessage message, Repository repository) {
        if(_tracer.verbose)
            _tracer.log("<-- [FirstMessage     ] " + message.toJsonString(), Tracer.Level.VERBOSE);

        // Schedule heartbeat
        repository.setMsToEndOfCurrentSecond(msToEndOfCurrentSecond());
        // Baselines for the alarm's rollover test: each countdown is saved so the first alarm
        // compares against the values taken here.
        repository.setMsToEndOfCurrentMinute(msToEndOfCurrentMinute());
        repository.setMsToEndOfCurrentHour(msToEndOfCurrentHour());

        // Starts the chain; from here on each alarm schedules the next.
        scheduleNextAlarm();
    }

    @EventHandler
    public final void onSIPTradeMessage(SIPTradeMessage message, Repository repository) {
        if(_tracer.debug)
            _tracer.log("<-- [SIPTradeMessage  ] " + message.toJsonString(), Tracer.Level.DEBUG);
        // reset must come before run because the holder is shared across trades.
        message
            .deserializer()
            .run(_sipTradeMessagePojo.reset());
        // Trades under 100 shares leave no trace: no symbol is created and no bar or aggregate
        // changes.
        if(_sipTradeMessagePojo.size < 100) {
            // Ignore trades with volume < 100
            return;
        }
        // A symbol's first trade creates its entry.
        Symbol symbol = getSymbol(_sipTradeMessagePojo.symbol, repository);

        // A period is tracked if it is either published or stored, so a store-only period still
        // accumulates bars.
        if(_publishSecondOHLCs || _storeSecondOHLCs)
            applyTradeToCurrentSecondOHLC(symbol, _sipTradeMessagePojo);
        if(_publishMinuteOHLCs || _storeMinuteOHLCs)
            applyTradeToCurrentMinuteOHLC(symbol, _sipTradeMessagePojo);
        if(_publishHourOHLCs || _storeHourOHLCs)
            applyTradeToCurrentHourOHLC(symbol, _sipTradeMessagePojo);
        applyTradeToCurrentDayAggregates(symbol, _sipTradeMessagePojo);
    }

    @EventHandler
    public final void onAlarmMessage(AlarmMessage message, Repository repository) {
        if(_tracer.debug)
            _tracer.log("Alarm (delay=" + _alarmEvent.getDelay() + ") fired at " + System.currentTimeMillis(), Tracer.Level.DEBUG);

        if(_tracer.debug)
            _tracer.log("Checking if current second has rolled over...", Tracer.Level.DEBUG);
        // A countdown falls during a period and jumps back up after a boundary, so a value above
        // the saved one means a boundary passed. Example: saved 30 ms, alarm 50 ms later reads
        // 980, so the second rolled over; saved 430, now 330, so it did not. The test is skipped
        // when that period's publishing is off.
        boolean endOfCurrentSecond = _publishSecondOHLCs ? msToEndOfCurrentSecond() > repository.getMsToEndOfCurrentSecond() : false;
        if(_tracer.debug) {
            if (endOfCurrentSecond)
                _tracer.log("...yes, current second has rolled over", Tracer.Level.DEBUG);
            else if(_publishSecondOHLCs)
                _tracer.log("...no, current second not rolled over", Tracer.Level.DEBUG);
            else
                _tracer.log("...no, publishing of second OHLCs is disabled", Tracer.Level.DEBUG);
        }

        if(_tracer.debug)
            _tracer.log("Checking if current minute has rolled over...", Tracer.Level.DEBUG);
        // Same countdown comparison for minutes, against the baseline saved by the previous alarm
        // or first message.
        boolean endOfCurrentMinute = _publishMinuteOHLCs ? msToEndOfCurrentMinute() > repository.getMsToEndOfCurrentMinute() : false;
        if(_tracer.debug) {
            if (endOfCurrentMinute)
                _tracer.log("...yes, current minute has rolled over", Tracer.Level.DEBUG);
            else if(_publishMinuteOHLCs)
                _tracer.log("...no, current minute not rolled over", Tracer.Level.DEBUG);
            else
                _tracer.log("...no, publishing of minute OHLCs is disabled", Tracer.Level.DEBUG);
        }
        if(_tracer.debug)
            _tracer.log("Checking if current hour has rolled over...", Tracer.Level.DEBUG);
        // Same countdown comparison for hours.
        boolean endOfCurrentHour = _publishHourOHLCs ? msToEndOfCurrentHour() > repository.getMsToEndOfCurrentHour() : false;
        if(_tracer.debug) {
            if (endOfCurrentHour)
                _tracer.log("...yes, current hour has rolled over", Tracer.Level.DEBUG);
            else if(_publishHourOHLCs)
                _tracer.log("...no, current hour not rolled over", Tracer.Level.DEBUG);
            else
                _tracer.log("...no, publishing of hour OHLCs is disabled", Tracer.Level.DEBUG);
        }
        // Symbols are walked only when some boundary passed, and each symbol gets only the periods
        // that rolled.
        if(endOfCurrentSecond || endOfCurrentMinute || endOfCurrentHour) {
            if(_tracer.debug)
                _tracer.log("Performing periodic check and publish of OHLC (#symbols=" + repository.getSymbols().size() + ")...", Tracer.Level.DEBUG);
            XIterator<Symbol> iterator = repository.getSymbols().reuseableValueIterator();
            while(iterator.hasNext()) {
                final Symbol symbol = iterator.next();
                if (endOfCurrentSecond) runPeriodicCheckAndPublishForSecondOHLC(symbol);
                if (endOfCurrentMinute) runPeriodicCheckAndPublishForMinuteOHLC(symbol);
                if (endOfCurrentHour) runPeriodicCheckAndPublishForHourOHLC(symbol);
            }
        } else if(_tracer.debug)
            _tracer.log("Not publishing symbol OHLC.", Tracer.Level.DEBUG);

        if(_tracer.debug)
            _tracer.log("Updating time publish...", Tracer.Level.DEBUG);
        // Baselines are refreshed on every alarm, rolled or not, so the next alarm compares
        // against this moment.
        repository.setMsToEndOfCurrentSecond(msToEndOfCurrentSecond());
        if(_tracer.debug)
            _tracer.log("...time to end of second to " + repository.getMsToEndOfCurrentSecond() + "ms", Tracer.Level.DEBUG);
        repository.setMsToEndOfCurrentMinute(msToEndOfCurrentMinute());
        if(_tracer.debug)
            _tracer.log("...time to end of minute to " + repository.getMsToEndOfCurrentMinute() + "ms", Tracer.Level.DEBUG);
        repository.setMsToEndOfCurrentHour(msToEndOfCurrentHour());
        if(_tracer.debug)
            _tracer.log("...time to end of hour to " + repository.getMsToEndOfCurrentHour() + "ms", Tracer.Level.DEBUG);

        // Rescheduling last keeps exactly one pending alarm per handled alarm.
        scheduleNextAlarm();
    }

    @EventHandler
    public final void onGetLiveOHLCsRequest(GetLiveOHLCsRequestMessage request, Repository repository) {
        if(_tracer.verbose)
            _tracer.log("<-- [GetLiveOHLCsRequestMessage] " + request.toJsonString(), Tracer.Level.VERBOSE);

        Market market = request.getMarket();
        XString symbolStr = request.getSymbolUnsafe();
        OHLCFrequency frequency = request.getFrequency();

        // Validate the input
        String error = null;
        // Only the first missing field is reported, checked in the order market, frequency,
        // symbol. The market value is only checked for presence here.
        if(market == null || frequency == null || symbolStr == null || symbolStr.isEmpty()) {
            if(market == null)
                error = "market needs to be specified";
            else if(frequency == null)
                error = "frequency needs to be specified";
            else
                error = "symbol needs to be specified";
        }

        // Looked up without creating, so queries never add symbols.
        Symbol symbol = getSymbol(request.getSymbolUnsafe(), repository, false);

        GetLiveOHLCsResponseMessage response = GetLiveOHLCsResponseMessage.create();
        GetLiveOHLCsResponseMessage.Serializer serializer = response.serializer(100 * 1024);
        if(error == null) {
            if (symbol != null) {
                int count = 0;
                // Spool existing historical OHLCs
                XIterator<HistoricalOHLC> iterator;
                // History queue chosen by frequency; any other frequency yields no historical
                // candles.
                switch (frequency) {
                    case Second:
                        iterator = symbol.getHistoricalSecondOHLCs().iterator();
                        break;
                    case Minute:
                        iterator = symbol.getHistoricalMinuteOHLCs().iterator();
                        break;
                    case Hour:
                        iterator = symbol.getHistoricalHourOHLCs().iterator();
                        break;
                    default:
                        iterator = null;
                        break;
                }
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        HistoricalOHLC ohlc = iterator.next();
                        ohlc.sync();
                        // Each candle is copied into the response as its serialized bytes after
                        // sync, not rebuilt field by field.
                        serializer.candles(ohlc.getSerializedBuffer(), 0, ohlc.getSerializedBufferLength());
                        count++;
                    }
                }

                // Spool current OHLCs
                switch (frequency) {
                    case Second:
                        CurrentSecondOHLC secondOHLC = symbol.getCurrentSecondOHLC();
                        if(secondOHLC != null) {
                            secondOHLC.sync();
                            serializer.candles(secondOHLC.getSerializedBuffer(), 0, secondOHLC.getSerializedBufferLength());
                            count++;
                        }
                        break;
                    case Minute:
                        CurrentMinuteOHLC minuteOHLC = symbol.getCurrentMinuteOHLC();
                        if(minuteOHLC != null) {
                            minuteOHLC.sync();
                            serializer.candles(minuteOHLC.getSerializedBuffer(), 0, minuteOHLC.getSerializedBufferLength());
                            count++;
                        }
                        break;
                    case Hour:
                        CurrentHourOHLC hourOHLC = symbol.getCurrentHourOHLC();
                        if(hourOHLC != null) {
                            hourOHLC.sync();
                            serializer.candles(hourOHLC.getSerializedBuffer(), 0, hourOHLC.getSerializedBufferLength());
                            count++;
                        }
                        break;
                    default:
                        break;
                }

                // Symbol and the empty flag are set only for a known symbol. An unknown symbol
                // gets a reply with no candles and no status.
                serializer.symbol(symbolStr);
                serializer.empty(count == 0);
                if(_tracer.verbose)
                    _tracer.log(count + " entries", Tracer.Level.VERBOSE);
            } else if(_tracer.verbose) {
                _tracer.log("No data for symbol '" + symbolStr + "'", Tracer.Level.WARNING);
            }
        } else {
            if(_tracer.verbose)
                _tracer.log("Error [" + error +"}", Tracer.Level.VERBOSE);
            // Error replies carry only the status text.
            serializer.status(error);
        }

        serializer.done();
        // Exactly one reply goes out per request on every path.
        _messageSender.sendReply(request, response);
    }

    @EventHandler
    public final void onGetLiveTradeAggregatesRequest(GetLiveTradeAggregatesRequestMessage request, Repository repository) {
        if(_tracer.verbose)
            _tracer.log("<-- [GetLiveTradeAggregatesRequestMessage] " + request.toJsonString(), Tracer.Level.VERBOSE);

        Market market = request.getMarket();
        XStringIterator symbolsIterator = request.getSymbolsIterator();

        // Validate the input
        String error = null;
        // Only the SIP market is accepted; any other value or a missing market fails the whole
        // request.
        if(market == null)
            error = "market needs to be specified";
        else if (market != Market.SIP)
            error = "invalid market '" + market + "'";

        GetLiveTradeAggregatesResponseMessage response = GetLiveTradeAggregatesResponseMessage.create();
        GetLiveTradeAggregatesResponseMessage.Serializer serializer = response.serializer(100 * 1024);
        if(error == null) {
            // Unknown symbols, or symbols without day aggregates, are left out silently, so the
            // reply may list fewer entries than were requested.
            while(symbolsIterator.hasNext()) {
                // Reuses the scratch XString for each name instead of allocating per symbol.
                symbolsIterator.nextInto(_tempXString);
                final Symbol symbol = getSymbol(_tempXString, repository, false);
                if(symbol != null && symbol.getCurrentDayAggregates() != null) {
                    final CurrentDayAggregates aggregates = symbol.getCurrentDayAggregates();
                    AggregateFieldsWithSymbol.Serializer aggregatesSerializer = serializer.aggregates();
                    aggregatesSerializer
                        .timestamp(aggregates.getTimestamp())
                        .openPrice(aggregates.getOpenPrice())
                        .openTime(aggregates.getOpenTime())
                        .openPrice(aggregates.getOpenPrice())
                        .highPrice(aggregates.getHighPrice())
                        .lowPrice(aggregates.getLowPrice())
                        .lastPrice(aggregates.getLastPrice())
                        .lastSize(aggregates.getLastSize())
                        .lastTime(aggregates.getLastTime())
                        .totalCount(aggregates.getTotalCount())
                        .totalVolume(aggregates.getTotalVolume())
                        .symbol(symbol.getNameUnsafe())
                        .done();
                }
            }
        } else {
            if(_tracer.verbose)
                _tracer.log("Error [" + error +"}", Tracer.Level.VERBOSE);
            serializer.status(error);
        }

        serializer.done();
        _messageSender.sendReply(request, response);

    }

    @EventHandler
    public final void onEODMessage(EODMessage message, Repository repository) {
        _tracer.log("<-- [EODMessage     ] " + message.toJsonString(), Tracer.Level.INFO);
        try {
            repository.clear();
            final int symbolCount = repository.getSymbols().size();
            int numSecondOHLCs = 0;
            int numMinuteOHLCs = 0;
            int numHourOHLCs = 0;
            int totalOHLCs = 0;
            // A fresh iterator is taken on each pass and the symbol it returned is removed, so the
            // map is never changed under a live iterator. The loop ends when the map is empty.
            while (true) {
                final Iterator<Symbol> iterator = repository.getSymbols().values().iterator();
                if(iterator.hasNext()) {
                    final Symbol symbol = iterator.next();
                    // Every symbol enters the map through the trade handler, which also creates
                    // its day aggregates, so each symbol here has them.
                    publishDayOHLC(symbol, symbol.getCurrentDayAggregates());
                    HistoricalOHLC ohlc;
                    // Drains and disposes every stored candle in each history queue, counting them
                    // for the log line below.
                    while((ohlc = symbol.getHistoricalSecondOHLCs().poll()) != null) {
                        ohlc.dispose(); numSecondOHLCs++; totalOHLCs++;
                    }
                    while((ohlc = symbol.getHistoricalMinuteOHLCs().poll()) != null) {
                        ohlc.dispose(); numMinuteOHLCs++; totalOHLCs++;
                    }
                    while((ohlc = symbol.getHistoricalHourOHLCs().poll()) != null) {
                        ohlc.dispose(); numHourOHLCs++; totalOHLCs++;
                    }
                    // The symbol's own name is the removal key, so removal happens while the
                    // symbol is still live, before dispose.
                    repository.getSymbols().remove(symbol.getNameUnsafe());
                    symbol.dispose();
                } else
                    break;
            }
            _tracer.log(
                "Cleared repository (symbol count = " + symbolCount + ", OHLC {second = " + numSecondOHLCs + ", minute=" + numMinuteOHLCs + ", hour=" + numHourOHLCs + ", total=" + totalOHLCs + "})",
                Tracer.Level.INFO
            );
        } finally {
            // Cleared even if processing throws, so is_eod_running does not stay true after a
            // failed EOD.
            _eodRunning = false;
        }
    }
}
