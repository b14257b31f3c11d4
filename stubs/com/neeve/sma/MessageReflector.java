// Stand-in for the messaging platform: marks a message that can report its field values by name.
package com.neeve.sma;

public interface MessageReflector {
}
