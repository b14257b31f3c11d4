// Stand-in for the messaging platform: a node that travels as a message.
package com.neeve.rog;

import com.neeve.sma.MessageView;

public interface IRogMessage extends MessageView {
}
