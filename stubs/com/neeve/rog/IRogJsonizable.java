// Stand-in for the messaging platform: a node that renders itself as JSON.
package com.neeve.rog;

public interface IRogJsonizable {
    String toJsonString();
    String toJsonString(boolean withMetadata, String metadataName, String payloadName);
}
