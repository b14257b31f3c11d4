package com.nv.datafye.ohlc.live.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.lang.IXStringFactory;
import com.neeve.lang.XString;
import com.neeve.rog.IRogContainerNode;
import com.neeve.rog.IRogStringMapElement;

/**
 * The state for one symbol, keyed by name within Symbols. It holds the current second, minute and
 * hour bars, the day aggregates, and the historical queues; the historical queues have getters
 * only and no setters.
 */
@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public interface ISymbol extends IRogContainerNode, IRogStringMapElement {
    /** Setter Method. Symbol name */
    void setName(String val);
    /** Getter method. Symbol name */
    String getName();
    /**
     * Setter Method. Symbol name
     *
     * @param val The value to set. The value is copied into this property. On return, the caller retains ownership of <tt>val</tt>.
     */
    @JsonIgnore
    void lendName(XString val);
    /**
     * Setter Method. Symbol name
     *
     * @param addr The xio buffer address to read from.
     */
    @JsonIgnore
    void setNameFrom(long addr);
    /**
     * Copies the value into an instance produced by <tt>fac</tt> if the field is set (use <tt>hasX()</tt>, where X=name, to check if this is so).
     *
     * @param fac The factory to use for deserialization
     * @return The member parameter value. Returns <tt>null</tt> if the field is not set.
     */
    @JsonIgnore
    <T extends XString> T getNameTo(IXStringFactory<T> fac);
    /** Setter Method. Symbol name */
    @JsonIgnore
    void setNameFrom(XString val);
    /**
     * Getter Method. Symbol name
     *
     * @param val The value to deserialize into to read into. If the field has no value, the value will be unchanged.
     */
    @JsonIgnore
    void getNameTo(XString val);
    /**
    * Returns an unsafe reference to the value of the backing store (if any) for the field. If <tt>null</tt> is returned, this implies that the entity was null the last
    * time it was serialized to a store. It does not imply that the field has not been set locally and before commiting the entity to the ODS, the programmer should always
    * commit the <i>JVM</i> view of the data such that it reflects what is in the store.
    * <p/>
    * Clients should only use this method if it is impractical to use instead <tt>getField()</tt> which is a safer method. If using this method, clients MUST know:
    *     <ol>
    *     <li>That the field cannot be set or cleared as this implicitly changes the <i>JVM</i> value. If there is a read schema for this field that is older than the
    *         storeSchema, then specific schema evolution methods will be generated that can be used to retain the value in the event it needs to be cleared in the read
    *         schema. These methods should be called prior to calling this method to ensure on return that the returned view represents the value in the store. These are
    *         called <tt>"ensure[fieldName]ForNewSchemaVersion(int readVfid)"
    *     <li>The JVM view should not be modified
    * <p/>
    * Failing to comply with either of these would result in a soft memory leak as the store view of the value can no longer be uniqued neither can the store view
    * distinctions between a <i>null</i> and <i>jvm default</i> value be preserved in serialized form. Note that once the field is modified, then <tt>getField()</tt>
    * method <b>MUST</b> be subsequently used to retrieve the modified non <i>null</i> value.
     * @return XString representing the name value
     */
    @JsonIgnore
    XString getNameUnsafe();
    /** Clears the Name field. Symbol name */
    void clearName();
    /** Indicates whether the Name field contains a value. Symbol name */
    boolean hasName();
    /** Setter Method. Current second OHLC */
    void setCurrentSecondOHLC(CurrentSecondOHLC val);
    /** Getter method. Current second OHLC */
    CurrentSecondOHLC getCurrentSecondOHLC();
    /** Indicates whether the CurrentSecondOHLC field contains a value. Current second OHLC */
    boolean hasCurrentSecondOHLC();
    /** Clears the CurrentSecondOHLC field. Current second OHLC */
    void clearCurrentSecondOHLC();
    /** Setter Method. Current minute OHLC */
    void setCurrentMinuteOHLC(CurrentMinuteOHLC val);
    /** Getter method. Current minute OHLC */
    CurrentMinuteOHLC getCurrentMinuteOHLC();
    /** Indicates whether the CurrentMinuteOHLC field contains a value. Current minute OHLC */
    boolean hasCurrentMinuteOHLC();
    /** Clears the CurrentMinuteOHLC field. Current minute OHLC */
    void clearCurrentMinuteOHLC();
    /** Setter Method. Current hour OHLC */
    void setCurrentHourOHLC(CurrentHourOHLC val);
    /** Getter method. Current hour OHLC */
    CurrentHourOHLC getCurrentHourOHLC();
    /** Indicates whether the CurrentHourOHLC field contains a value. Current hour OHLC */
    boolean hasCurrentHourOHLC();
    /** Clears the CurrentHourOHLC field. Current hour OHLC */
    void clearCurrentHourOHLC();
    /** Setter Method. Current Day Aggregates */
    void setCurrentDayAggregates(CurrentDayAggregates val);
    /** Getter method. Current Day Aggregates */
    CurrentDayAggregates getCurrentDayAggregates();
    /** Indicates whether the CurrentDayAggregates field contains a value. Current Day Aggregates */
    boolean hasCurrentDayAggregates();
    /** Clears the CurrentDayAggregates field. Current Day Aggregates */
    void clearCurrentDayAggregates();
    /** Getter Method. Collection of historical second OHLCS */
    HistoricalSecondOHLCs getHistoricalSecondOHLCs();
    /** Getter Method. Collection of historical minute OHLCS */
    HistoricalMinuteOHLCs getHistoricalMinuteOHLCs();
    /** Getter Method. Collection of historical hour OHLCS */
    HistoricalHourOHLCs getHistoricalHourOHLCs();
}
