// Stand-in for the messaging platform: an entity whose serialized form lives in native memory and can be loaded from many sources.
package com.neeve.io;

import com.neeve.pkt.PktPacket;

import java.nio.ByteBuffer;

public interface IIONativeBackedEntity {
    IIONativeBackedEntity deserializeFromByteArray(byte[] data);
    IIONativeBackedEntity deserializeFrom(byte[] data, int offset, int len);
    IIONativeBackedEntity deserializeFromByteBuffer(ByteBuffer data);
    IIONativeBackedEntity deserializeFrom(ByteBuffer data);
    IIONativeBackedEntity deserializeFrom(IOBuffer data, int offset, int len);
    IIONativeBackedEntity deserializeFrom(IOElasticBuffer data, int offset, int len);
    IIONativeBackedEntity deserializeFromPacket(PktPacket packet);
    IIONativeBackedEntity deserializeFrom(PktPacket packet);
    IIONativeBackedEntity deserializeFrom(long addr, int offset, int len);
    IIONativeBackedEntity deserializeFromJson(String json);
    String serializeToJson();
}
