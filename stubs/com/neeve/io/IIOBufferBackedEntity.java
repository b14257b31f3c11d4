// Stand-in for the messaging platform: an entity whose serialized form is held in an IOBuffer.
package com.neeve.io;

public interface IIOBufferBackedEntity extends IIONativeBackedEntity {
}
