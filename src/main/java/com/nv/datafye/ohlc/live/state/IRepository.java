package com.nv.datafye.ohlc.live.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogContainerNode;

/**
 * The root state node. It holds the countdown values for the current second, minute and hour,
 * stored as int milliseconds, together with the map of symbols.
 */
@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public interface IRepository extends IRogContainerNode {
    /** Setter Method. Milliseconds to end of current second */
    void setMsToEndOfCurrentSecond(int val);
    /** Getter method. Milliseconds to end of current second */
    int getMsToEndOfCurrentSecond();
    /** Clears the MsToEndOfCurrentSecond field. Milliseconds to end of current second */
    void clearMsToEndOfCurrentSecond();
    /** Indicates whether the MsToEndOfCurrentSecond field contains a value. Milliseconds to end of current second */
    boolean hasMsToEndOfCurrentSecond();
    /** Setter Method. Milliseconds to end of current minute */
    void setMsToEndOfCurrentMinute(int val);
    /** Getter method. Milliseconds to end of current minute */
    int getMsToEndOfCurrentMinute();
    /** Clears the MsToEndOfCurrentMinute field. Milliseconds to end of current minute */
    void clearMsToEndOfCurrentMinute();
    /** Indicates whether the MsToEndOfCurrentMinute field contains a value. Milliseconds to end of current minute */
    boolean hasMsToEndOfCurrentMinute();
    /** Setter Method. Milliseconds to end of current hour */
    void setMsToEndOfCurrentHour(int val);
    /** Getter method. Milliseconds to end of current hour */
    int getMsToEndOfCurrentHour();
    /** Clears the MsToEndOfCurrentHour field. Milliseconds to end of current hour */
    void clearMsToEndOfCurrentHour();
    /** Indicates whether the MsToEndOfCurrentHour field contains a value. Milliseconds to end of current hour */
    boolean hasMsToEndOfCurrentHour();
    /** Getter Method. Collection of Symbols */
    Symbols getSymbols();
}
