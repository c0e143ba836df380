// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// The app's push service: an intent carrying a packet (KEY_MSG_MPS_PUSH_DATA) or a device id
// (KEY_MSG_GDID) reaches onPush as an event.
package com.sina.push;

import android.app.Service;
import android.content.Intent;

import com.sina.push.response.GdidEvent;
import com.sina.push.response.PacketEvent;
import com.sina.push.response.PushDataPacket;

public abstract class PushMsgRecvService extends Service {

    public abstract void onPush(IEvent<?> event);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PushDataPacket packet = intent.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
            if (packet != null) {
                onPush(new PacketEvent(packet));
            }
            String gdid = intent.getStringExtra("KEY_MSG_GDID");
            if (gdid != null) {
                onPush(new GdidEvent(gdid));
            }
        }
        return START_NOT_STICKY;
    }
}
