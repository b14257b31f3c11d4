// Stand-in for the messaging platform: a node of the application's object graph (state or message).
package com.neeve.rog;

import com.eaio.uuid.UUID;

public interface IRogNode {
    UUID getId();
    int dispose();
}
