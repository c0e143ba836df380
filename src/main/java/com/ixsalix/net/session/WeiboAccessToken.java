package com.ixsalix.net.session;

/**
 * A Weibo OAuth2 token: access and refresh token, expiry time (ms) and the user id it belongs to.
 */
public class WeiboAccessToken extends SessionAccessToken {
    public WeiboAccessToken() {
    }
}
