// Stand-in for the messaging platform: marks a node that can be held in a queue collection.
package com.neeve.rog;

public interface IRogQueueElement {
}
