package com.nv.datafye.ohlc.live.messages;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogCopyableNode;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.IRogNode;

/**
 * Interface for AlarmMessage
 */
@AdmGenerated(
	compatLevel = "5.0.0", 
	admVersion = "nvx-rumi-adm v4.0 (build 525)", 
	date = "3/15/24, 10:15 AM", 
	buildInfo = "nvx-rumi-datafye-ohlc-live-1.2.0 (Rumi ADM Maven Plugin)")
public interface IAlarmMessage extends IRogNode, IRogMessage, IRogCopyableNode<IAlarmMessage> {
    /**
     * AlarmMessage shallow node Copy operation.
     *
     * @return the copy
     */
	@Override
    com.nv.datafye.ohlc.live.messages.AlarmMessage copy();

	/**
	 * AlarmMessage node copy operation.
	 *
	 * @param existing the existing AlarmMessage to copy
	 */
	void copyInto(com.nv.datafye.ohlc.live.messages.AlarmMessage existing);

}
