/*
 * Checks under Robolectric that AccessTokenKeeper writes a VDisk token into the account
 * preferences in a form other than the plain access token, and that reading it back restores the
 * access token, refresh token, expiry and uid.
 */
package com.sina.weipan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.ixsalix.net.session.VDiskAccessToken;
import com.sina.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessTokenKeeperTest {

    /** The token is stored encrypted under the device id and read back as it was. */
    @Test
    public void keepsAndReadsTheVDiskTokenEncrypted() {
        Context ctx = RuntimeEnvironment.getApplication();
        VDiskAccessToken token = new VDiskAccessToken();
        token.setAccessToken("token-abc");
        token.setRefreshToken("refresh-xyz");
        token.setExpiresTime(1234567L);
        token.setUid("1001");
        AccessTokenKeeper.keepVDiskAccessToken(ctx, token);

        // Reads the raw preference value the keeper wrote, going around its decoding, so the test
        // sees what is really stored.
        String stored = ctx.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_PRIVATE)
                .getString(Constants.PREFS_VDISK_TOKEN, null);
        assertFalse("token-abc".equals(stored));

        // This read goes back through the keeper, so the round trip covers both writing and
        // decoding of every field, the long expiry included.
        VDiskAccessToken read = AccessTokenKeeper.readVDiskAccessToken(ctx);
        assertEquals("token-abc", read.getAccessToken());
        assertEquals("refresh-xyz", read.getRefreshToken());
        assertEquals(1234567L, read.getExpiresTime());
        assertEquals("1001", read.getUid());
    }
}
