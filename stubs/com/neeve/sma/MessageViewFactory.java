// Stand-in for the messaging platform: creates the messages of one factory id, empty or from a serialized form.
package com.neeve.sma;

public interface MessageViewFactory {
    short getVfid();
    MessageView create(short type);
    MessageView wrap(short type, int encoding, Object serialized);
}
