package com.nv.datafye.roe;

/** A symbol's trade aggregates of the day, as the state keeps them and the aggregates reply carries them. */
public interface IAggregateFieldsWithSymbol {
    String getSymbol();

    long getTimestamp();

    double getOpenPrice();

    /**
     * A double, unlike getLastTime; the tests compare it exactly.
     */
    double getOpenTime();

    double getHighPrice();

    double getLowPrice();

    double getLastPrice();

    int getLastSize();

    long getLastTime();

    long getTotalCount();

    long getTotalVolume();
}
