// Stand-in for the messaging platform: builds store objects of one factory id from their packets.
package com.neeve.ods;

import com.eaio.uuid.UUID;
import com.neeve.pkt.PktPacket;

public interface IStoreObjectFactory {
    short getOfid();
    IStoreObject create(short type, UUID id, IStoreObject.EncodingType encoding, PktPacket packet);
}
