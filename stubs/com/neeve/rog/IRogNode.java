// Stand-in for the messaging platform: a node of the application's object graph (state or message).
package com.neeve.rog;

public interface IRogNode {
    int dispose();
}
