// Stand-in for the messaging platform: told when a nested element's serialization ends, to close its length slot.
package com.neeve.quark;

public interface IQuarkChildSerializationCompletionCallback {
    void childSerializeComplete(int currentLength);
}
