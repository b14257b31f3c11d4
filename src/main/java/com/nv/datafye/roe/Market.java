package com.nv.datafye.roe;

/** The market a query is about; encoded as its ordinal in one byte. */
public enum Market {
    /**
     * Written as ordinal 0; reordering constants changes the encoding.
     */
    SIP
}
