// Stand-in for the messaging platform: creates packets.
package com.neeve.pkt;

public final class PktFactory {
    private static final PktFactory INSTANCE = new PktFactory();

    public static PktFactory getInstance() {
        return INSTANCE;
    }

    public PktPacket createPacket(final int type) {
        return new PktPacket((short) type);
    }
}
