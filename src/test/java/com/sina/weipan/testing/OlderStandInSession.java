package com.sina.weipan.testing;

import android.content.Context;

import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.session.VDiskAccessToken;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubData;
import stubserver.StubServer;

/** The stand-in server's mail account signed in through the older SDK, as the older sign-in keeps it. */
public final class OlderStandInSession {
    private OlderStandInSession() {
    }

    /** Keeps the account's token pair and uids, and lets the engine use the token. */
    public static void signIn(StubServer server) {
        StubData data = server.data();
        Context context = RuntimeEnvironment.getApplication();
        VDiskAccessToken token = new VDiskAccessToken();
        synchronized (data) {
            token.setAccessToken(data.issueToken(data.mailAccount));
            token.setRefreshToken(data.issueRefreshToken(data.mailAccount));
        }
        token.setUid(data.mailAccount.uid);
        AccessTokenKeeper.keepVDiskAccessToken(context, token);
        VDiskAPI.Account account = new VDiskAPI.Account();
        account.uid = data.mailAccount.uid;
        account.sina_uid = data.mailAccount.sinaUid;
        AccessTokenKeeper.updateVDiskUid(context, account);
        VDiskEngine.getInstance(context).enableVDiskAccount(context, token);
    }
}
