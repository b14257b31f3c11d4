package com.nv.datafye.ohlc.live.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogNode;
import com.neeve.rog.IRogQueueElement;
import com.nv.datafye.roe.IOHLCFields;

/**
 * A finished bar stored in a historical queue. Unlike the current bars it has no Published flag.
 */
@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public interface IHistoricalOHLC extends IRogNode, IOHLCFields, IRogQueueElement {
    /** Setter Method. The timestamp field */
    void setTimestamp(long val);
    /** Getter method. The timestamp field */
    long getTimestamp();
    /** Clears the Timestamp field. The timestamp field */
    void clearTimestamp();
    /** Indicates whether the Timestamp field contains a value. The timestamp field */
    boolean hasTimestamp();
    /** Setter Method. The open ohlc field */
    void setOpen(double val);
    /** Getter method. The open ohlc field */
    double getOpen();
    /** Clears the Open field. The open ohlc field */
    void clearOpen();
    /** Indicates whether the Open field contains a value. The open ohlc field */
    boolean hasOpen();
    /** Setter Method. The high ohlc field */
    void setHigh(double val);
    /** Getter method. The high ohlc field */
    double getHigh();
    /** Clears the High field. The high ohlc field */
    void clearHigh();
    /** Indicates whether the High field contains a value. The high ohlc field */
    boolean hasHigh();
    /** Setter Method. The low ohlc field */
    void setLow(double val);
    /** Getter method. The low ohlc field */
    double getLow();
    /** Clears the Low field. The low ohlc field */
    void clearLow();
    /** Indicates whether the Low field contains a value. The low ohlc field */
    boolean hasLow();
    /** Setter Method. The close ohlc field */
    void setClose(double val);
    /** Getter method. The close ohlc field */
    double getClose();
    /** Clears the Close field. The close ohlc field */
    void clearClose();
    /** Indicates whether the Close field contains a value. The close ohlc field */
    boolean hasClose();
    /** Setter Method. The volume ohlc field */
    void setVolume(long val);
    /** Getter method. The volume ohlc field */
    long getVolume();
    /** Clears the Volume field. The volume ohlc field */
    void clearVolume();
    /** Indicates whether the Volume field contains a value. The volume ohlc field */
    boolean hasVolume();
    /** Setter Method. The count ohlc field */
    void setCount(long val);
    /** Getter method. The count ohlc field */
    long getCount();
    /** Clears the Count field. The count ohlc field */
    void clearCount();
    /** Indicates whether the Count field contains a value. The count ohlc field */
    boolean hasCount();
}
