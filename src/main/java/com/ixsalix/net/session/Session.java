/*
 * Holds the state the API layer reads for each request: the context, app key pair and access type
 * fixed at construction, and two tokens that subclasses fill in. The mWeiboEnabled flag chooses
 * which token counts: isLinked checks only that token, while unlink clears both tokens but leaves
 * the flag as it is.
 */
package com.ixsalix.net.session;

import android.content.Context;

/**
 * What the API needs from a session: the app key pair, the tokens, the access type (the root
 * named in paths) and the servers.
 */
public abstract class Session {

    public enum AccessType {
        /**
         * The string passed here is what toString returns, so paths built from the access type
         * contain "basic" rather than the constant's name.
         */
        VDISK("basic");

        private final String urlPart;

        AccessType(String urlPart) {
            this.urlPart = urlPart;
        }

        @Override
        public String toString() {
            return urlPart;
        }
    }

    public static final String API_SERVER = "api.cloud.example";
    public static final String CONTENT_SERVER = "upload.cloud.example";

    private final Context mContext;
    private final AppKeyPair mAppKeyPair;
    private final AccessType mAccessType;
    protected VDiskAccessToken mAccessToken;
    protected WeiboAccessToken mWeiboAccessToken;
    /**
     * Set only by subclasses; it is false by default, so a fresh session is judged by the VDisk
     * token.
     */
    protected boolean mWeiboEnabled;

    protected Session(Context context, AppKeyPair appKeyPair, AccessType type) {
        mContext = context;
        mAppKeyPair = appKeyPair;
        mAccessType = type;
    }

    public Context getContext() {
        return mContext;
    }

    public AppKeyPair getAppKeyPair() {
        return mAppKeyPair;
    }

    public AccessType getAccessType() {
        return mAccessType;
    }

    public VDiskAccessToken getAccessToken() {
        return mAccessToken;
    }

    public WeiboAccessToken getWeiboAccessToken() {
        return mWeiboAccessToken;
    }

    /** true: requests are signed with the Weibo token; false: with the VDisk token. */
    public boolean sessionType() {
        return mWeiboEnabled;
    }

    public boolean isLinked() {
        if (mWeiboEnabled) {
            return mWeiboAccessToken != null && mWeiboAccessToken.isSessionValid();
        }
        return mAccessToken != null && mAccessToken.isSessionValid();
    }

    public void unlink() {
        mAccessToken = null;
        mWeiboAccessToken = null;
    }

    public String getAPIServer() {
        return API_SERVER;
    }

    public String getContentServer() {
        return CONTENT_SERVER;
    }
}
