/*
 * Gives typed calls for live OHLC and live trade-aggregate queries on top of the platform client
 * base class. Both constructors register the roe message factory with the global view-factory
 * registry. Each query has three forms: a blocking call with an explicit timeout, a blocking call
 * that uses the client's configured response timeout, and an async call that only returns the
 * value from sendRequest.
 */
package com.nv.datafye.ohlc.live;

import com.neeve.sma.MessageViewFactoryRegistry;
import com.nv.datafye.roe.GetLiveOHLCsRequestMessage;
import com.nv.datafye.roe.GetLiveOHLCsResponseMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesRequestMessage;
import com.nv.datafye.roe.GetLiveTradeAggregatesResponseMessage;
import com.nv.datafye.roe.MessageFactory;

public abstract class AbstractClient extends com.neeve.client.AbstractClient {	
	protected AbstractClient(String serviceName, String clientName, String clientInstanceId) {
		super(serviceName, clientName, clientInstanceId);
		MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new MessageFactory());
	}
	
	/**
	 * The numeric instance id is turned into text with String.valueOf, so 7 becomes "7". After
	 * that, this constructor follows the same path as the string constructor, including the
	 * factory registration.
	 */
	protected AbstractClient(String serviceName, String clientName, int clientInstanceId) {
		super(serviceName, clientName, String.valueOf(clientInstanceId));
		MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new MessageFactory());
	}
		
	/**
	 * The value returned by sendRequest (called with false) is passed straight to waitForResponse,
	 * and the response is cast. If the response has a different type, the cast throws
	 * ClassCastException; a null response passes through unchanged.
	 */
	public GetLiveOHLCsResponseMessage getLiveOHLCs(GetLiveOHLCsRequestMessage request, int timeoutMS) {
		return (GetLiveOHLCsResponseMessage)this.waitForResponse(sendRequest(request, false), timeoutMS);
	}
	
	public GetLiveOHLCsResponseMessage getLiveOHLCs(GetLiveOHLCsRequestMessage request) {
		return getLiveOHLCs(request, getResponseTimeout());
	}
	
	/**
	 * sendRequest is called with true, and its value is returned without waiting, so the caller
	 * must handle the reply itself.
	 */
	public long getLiveOHLCsAsync(GetLiveOHLCsRequestMessage request) {
		return sendRequest(request, true);
	}

	
	public GetLiveTradeAggregatesResponseMessage getLiveTradeAggregates(GetLiveTradeAggregatesRequestMessage request, int timeoutMS) {
		return (GetLiveTradeAggregatesResponseMessage)this.waitForResponse(sendRequest(request, false), timeoutMS);
	}
	
	public GetLiveTradeAggregatesResponseMessage getLiveTradeAggregates(GetLiveTradeAggregatesRequestMessage request) {
		return getLiveTradeAggregates(request, getResponseTimeout());
	}
	
	public long getLiveTradeAggregatesAsync(GetLiveTradeAggregatesRequestMessage request) {
		return sendRequest(request, true);
	}
}
