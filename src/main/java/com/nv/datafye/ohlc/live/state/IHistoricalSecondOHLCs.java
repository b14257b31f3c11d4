/*
 * Declares a queue contract of HistoricalOHLC elements that adds nothing to IRogQueue.
 * HistoricalSecondOHLCs implements it on RogQueue.
 */
package com.nv.datafye.ohlc.live.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogQueue;

@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public interface IHistoricalSecondOHLCs extends IRogQueue<HistoricalOHLC>{
}
