package com.nv.datafye.ohlc.live.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.lang.IXStringFactory;
import com.neeve.lang.XString;
import com.neeve.rog.IRogNode;
import com.nv.datafye.roe.IAggregateFieldsWithSymbol;

/**
 * The Symbol field carries both String and XString accessors. The lend form copies the value, so
 * the caller keeps ownership of what it passes in.
 */
@AdmGenerated(
        admVersion = "nvx-rumi-adm v4.0 (build 525)",
        compatLevel = "5.0.0",
        buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)",
    date = "3/15/24, 10:15 AM")
public interface ICurrentDayAggregates extends IRogNode, IAggregateFieldsWithSymbol {
    /** Setter Method. The timestamp field */
    void setTimestamp(long val);
    /** Getter method. The timestamp field */
    long getTimestamp();
    /** Clears the Timestamp field. The timestamp field */
    void clearTimestamp();
    /** Indicates whether the Timestamp field contains a value. The timestamp field */
    boolean hasTimestamp();
    /** Setter Method. The OHLC open price */
    void setOpenPrice(double val);
    /** Getter method. The OHLC open price */
    double getOpenPrice();
    /** Clears the OpenPrice field. The OHLC open price */
    void clearOpenPrice();
    /** Indicates whether the OpenPrice field contains a value. The OHLC open price */
    boolean hasOpenPrice();
    /** Setter Method. The timestamp when open price was set */
    void setOpenTime(double val);
    /** Getter method. The timestamp when open price was set */
    double getOpenTime();
    /** Clears the OpenTime field. The timestamp when open price was set */
    void clearOpenTime();
    /** Indicates whether the OpenTime field contains a value. The timestamp when open price was set */
    boolean hasOpenTime();
    /** Setter Method. The OHLC high price */
    void setHighPrice(double val);
    /** Getter method. The OHLC high price */
    double getHighPrice();
    /** Clears the HighPrice field. The OHLC high price */
    void clearHighPrice();
    /** Indicates whether the HighPrice field contains a value. The OHLC high price */
    boolean hasHighPrice();
    /** Setter Method. The OHLC low price */
    void setLowPrice(double val);
    /** Getter method. The OHLC low price */
    double getLowPrice();
    /** Clears the LowPrice field. The OHLC low price */
    void clearLowPrice();
    /** Indicates whether the LowPrice field contains a value. The OHLC low price */
    boolean hasLowPrice();
    /** Setter Method. The OHLC last price */
    void setLastPrice(double val);
    /** Getter method. The OHLC last price */
    double getLastPrice();
    /** Clears the LastPrice field. The OHLC last price */
    void clearLastPrice();
    /** Indicates whether the LastPrice field contains a value. The OHLC last price */
    boolean hasLastPrice();
    /** Setter Method. The OHLC last size */
    void setLastSize(int val);
    /** Getter method. The OHLC last size */
    int getLastSize();
    /** Clears the LastSize field. The OHLC last size */
    void clearLastSize();
    /** Indicates whether the LastSize field contains a value. The OHLC last size */
    boolean hasLastSize();
    /** Setter Method. The timestamp when last price was set */
    void setLastTime(long val);
    /** Getter method. The timestamp when last price was set */
    long getLastTime();
    /** Clears the LastTime field. The timestamp when last price was set */
    void clearLastTime();
    /** Indicates whether the LastTime field contains a value. The timestamp when last price was set */
    boolean hasLastTime();
    /** Setter Method. The total count field */
    void setTotalCount(long val);
    /** Getter method. The total count field */
    long getTotalCount();
    /** Clears the TotalCount field. The total count field */
    void clearTotalCount();
    /** Indicates whether the TotalCount field contains a value. The total count field */
    boolean hasTotalCount();
    /** Setter Method. The total volume field */
    void setTotalVolume(long val);
    /** Getter method. The total volume field */
    long getTotalVolume();
    /** Clears the TotalVolume field. The total volume field */
    void clearTotalVolume();
    /** Indicates whether the TotalVolume field contains a value. The total volume field */
    boolean hasTotalVolume();
    /** Setter Method. The Symbol name */
    void setSymbol(String val);
    /** Getter method. The Symbol name */
    String getSymbol();
    /**
     * Setter Method. The Symbol name
     *
     * @param val The value to set. The value is copied into this property. On return, the caller retains ownership of <tt>val</tt>.
     */
    @JsonIgnore
    void lendSymbol(XString val);
    /**
     * Setter Method. The Symbol name
     *
     * @param addr The xio buffer address to read from.
     */
    @JsonIgnore
    void setSymbolFrom(long addr);
    /**
     * Copies the value into an instance produced by <tt>fac</tt> if the field is set (use <tt>hasX()</tt>, where X=name, to check if this is so).
     *
     * @param fac The factory to use for deserialization
     * @return The member parameter value. Returns <tt>null</tt> if the field is not set.
     */
    @JsonIgnore
    <T extends XString> T getSymbolTo(IXStringFactory<T> fac);
    /** Setter Method. The Symbol name */
    @JsonIgnore
    void setSymbolFrom(XString val);
    /**
     * Getter Method. The Symbol name
     *
     * @param val The value to deserialize into to read into. If the field has no value, the value will be unchanged.
     */
    @JsonIgnore
    void getSymbolTo(XString val);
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
     * @return XString representing the sym value
     */
    @JsonIgnore
    XString getSymbolUnsafe();
    /** Clears the Symbol field. The Symbol name */
    void clearSymbol();
    /** Indicates whether the Symbol field contains a value. The Symbol name */
    boolean hasSymbol();
}
