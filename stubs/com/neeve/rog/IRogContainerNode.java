// Stand-in for the messaging platform: a node that holds child nodes.
package com.neeve.rog;

public interface IRogContainerNode extends IRogNode {
}
