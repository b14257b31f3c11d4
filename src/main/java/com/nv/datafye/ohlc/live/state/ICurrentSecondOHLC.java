package com.nv.datafye.ohlc.live.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogNode;

/**
 * The second OHLC bar for a symbol. Each field has a has/clear pair, so an unset field can be told
 * apart from a zero value.
 */
@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public interface ICurrentSecondOHLC extends IRogNode, ICurrentOHLCFields {
    /** Setter Method. The timestamp field */
    @Override
    void setTimestamp(long val);
    /** Getter method. The timestamp field */
    @Override
    long getTimestamp();
    /** Clears the Timestamp field. The timestamp field */
    @Override
    void clearTimestamp();
    /** Indicates whether the Timestamp field contains a value. The timestamp field */
    @Override
    boolean hasTimestamp();
    /** Setter Method. The open ohlc field */
    @Override
    void setOpen(double val);
    /** Getter method. The open ohlc field */
    @Override
    double getOpen();
    /** Clears the Open field. The open ohlc field */
    @Override
    void clearOpen();
    /** Indicates whether the Open field contains a value. The open ohlc field */
    @Override
    boolean hasOpen();
    /** Setter Method. The high ohlc field */
    @Override
    void setHigh(double val);
    /** Getter method. The high ohlc field */
    @Override
    double getHigh();
    /** Clears the High field. The high ohlc field */
    @Override
    void clearHigh();
    /** Indicates whether the High field contains a value. The high ohlc field */
    @Override
    boolean hasHigh();
    /** Setter Method. The low ohlc field */
    @Override
    void setLow(double val);
    /** Getter method. The low ohlc field */
    @Override
    double getLow();
    /** Clears the Low field. The low ohlc field */
    @Override
    void clearLow();
    /** Indicates whether the Low field contains a value. The low ohlc field */
    @Override
    boolean hasLow();
    /** Setter Method. The close ohlc field */
    @Override
    void setClose(double val);
    /** Getter method. The close ohlc field */
    @Override
    double getClose();
    /** Clears the Close field. The close ohlc field */
    @Override
    void clearClose();
    /** Indicates whether the Close field contains a value. The close ohlc field */
    @Override
    boolean hasClose();
    /** Setter Method. The volume ohlc field */
    @Override
    void setVolume(long val);
    /** Getter method. The volume ohlc field */
    @Override
    long getVolume();
    /** Clears the Volume field. The volume ohlc field */
    @Override
    void clearVolume();
    /** Indicates whether the Volume field contains a value. The volume ohlc field */
    @Override
    boolean hasVolume();
    /** Setter Method. The count ohlc field */
    @Override
    void setCount(long val);
    /** Getter method. The count ohlc field */
    @Override
    long getCount();
    /** Clears the Count field. The count ohlc field */
    @Override
    void clearCount();
    /** Indicates whether the Count field contains a value. The count ohlc field */
    @Override
    boolean hasCount();
    /** Setter Method. Flag which determines if ohlc for this interval needs to be published to subscribers */
    @Override
    void setPublished(boolean val);
    /** Getter method. Flag which determines if ohlc for this interval needs to be published to subscribers */
    @Override
    boolean getPublished();
    /** Clears the Published field. Flag which determines if ohlc for this interval needs to be published to subscribers */
    @Override
    void clearPublished();
    /** Indicates whether the Published field contains a value. Flag which determines if ohlc for this interval needs to be published to subscribers */
    @Override
    boolean hasPublished();
}
