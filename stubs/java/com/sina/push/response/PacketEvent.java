// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
package com.sina.push.response;

import com.sina.push.IEvent;

public class PacketEvent implements IEvent<PushDataPacket> {
    private final PushDataPacket packet;

    public PacketEvent(PushDataPacket packet) {
        this.packet = packet;
    }

    @Override
    public PushDataPacket getPayload() {
        return packet;
    }
}
