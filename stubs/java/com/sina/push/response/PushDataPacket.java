// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// A pushed message: its app, id, display part and source JSON.
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PushDataPacket implements Parcelable {
    private final String appID;
    private final String msgID;
    private final String srcJson;
    private final MPS mps;

    public PushDataPacket(String appID, String msgID, String srcJson, MPS mps) {
        this.appID = appID;
        this.msgID = msgID;
        this.srcJson = srcJson;
        this.mps = mps;
    }

    public String getAppID() {
        return appID;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSrcJson() {
        return srcJson;
    }

    public MPS getMPS() {
        return mps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appID);
        dest.writeString(msgID);
        dest.writeString(srcJson);
        dest.writeString(mps.getDesc());
        dest.writeInt(mps.getVibrate());
    }

    public static final Creator<PushDataPacket> CREATOR = new Creator<PushDataPacket>() {
        @Override
        public PushDataPacket createFromParcel(Parcel in) {
            return new PushDataPacket(in.readString(), in.readString(), in.readString(),
                    new MPS(in.readString(), in.readInt()));
        }

        @Override
        public PushDataPacket[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };
}
