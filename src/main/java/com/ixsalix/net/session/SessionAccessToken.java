package com.ixsalix.net.session;

import java.io.Serializable;

/**
 * An OAuth2 token: access and refresh token, expiry time (ms) and the user id it belongs to. The
 * VDisk and the Weibo token are its two kinds.
 */
public abstract class SessionAccessToken implements Serializable {
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime = 0;
    private String mUid = "";

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /** A token is valid while it is set and not expired. */
    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0
                && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
    }

    @Override
    public String toString() {
        return "access_token: " + mAccessToken + ", refresh_token: " + mRefreshToken
                + ", expires: " + mExpiresTime + ", uid: " + mUid;
    }
}
