// Stand-in for the messaging platform: the event dispatched before messaging starts; its handler may set the first message.
package com.neeve.aep.event;

import com.neeve.sma.MessageView;

public final class AepMessagingPrestartEvent {
    private MessageView _firstMessage;

    /** The engine dispatches this message right after the event, before anything queued. */
    public void setFirstMessage(MessageView message) {
        _firstMessage = message;
    }

    public MessageView getFirstMessage() {
        return _firstMessage;
    }
}
