package com.ixsalix.net.session;

/**
 * A VDisk OAuth2 token: access and refresh token, expiry time (ms) and the user id it belongs to.
 */
public class VDiskAccessToken extends SessionAccessToken {
    public VDiskAccessToken() {
    }
}
