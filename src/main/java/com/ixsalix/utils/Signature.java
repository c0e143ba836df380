package com.ixsalix.utils;

import android.util.Base64;

import com.ixsalix.net.session.AppKeyPair;
import com.ixsalix.net.session.WeiboAccessToken;

/**
 * The value of the "Authorization: Weibo ..." header: a JSON object of the app key, the Weibo
 * token and an HMAC of both under the app secret. Without a key pair only the token is sent.
 */
public class Signature {

    public static String getWeiboHeader(AppKeyPair appKeyPair, WeiboAccessToken token) {
        if (token == null) {
            return null;
        }
        String header = "\"access_token\":\"" + token.getAccessToken() + "\"";
        if (appKeyPair != null) {
            String sign = "";
            try {
                sign = Base64.encodeToString(Digest.getHmacSHA1("HmacSHA1",
                        appKeyPair.key + token.getAccessToken(), appKeyPair.secret), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            header = "\"appkey\":\"" + appKeyPair.key + "\"," + header + ",\"sign\":\"" + sign + "\"";
        }
        header = "{" + header + "}";
        return header;
    }
}
