// Stand-in for the messaging platform: an object that the state store can rebuild from a packet.
package com.neeve.ods;

import com.neeve.pkt.PktPacket;

public interface IStoreObject {
    enum EncodingType { Quark }

    IStoreObject deserialize(PktPacket packet);
}
