// Stand-in for the messaging platform: marks an object whose fields can be indexed by queries.
package com.neeve.query.impl.index;

public interface IdxMappable {
}
