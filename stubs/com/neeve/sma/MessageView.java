// Stand-in for the messaging platform: a message as the bus sees it: factory id, type id and bytes.
package com.neeve.sma;

public interface MessageView {
    short getVfid();
    short getType();
    byte[] serializeToByteArray();
}
