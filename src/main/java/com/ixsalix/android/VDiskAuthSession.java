/*
 * Keeps one process-wide session, built once from the application context, that holds an access
 * token, an alternate token and a flag that enables the alternate one. Either token is refreshed
 * by posting the app key, secret and refresh token as a form to the API server. Each answer
 * becomes a new token object that replaces the stored one. The HTTP clients it hands out send
 * every request to the host named by the host system property whenever that property is set.
 */
package com.ixsalix.android;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.exception.VDiskParseException;
import com.ixsalix.net.session.AppKeyPair;
import com.ixsalix.net.session.Session;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.protocol.HttpContext;

import java.util.Map;

/**
 * The app's one session: signs requests with the VDisk token, or with the Weibo token once that
 * is enabled, and refreshes either through the OAuth2 endpoint.
 */
public class VDiskAuthSession extends Session {
    private static VDiskAuthSession sInstance;
    /**
     * Sent as redirect_uri on refresh; while it is null, urlencode drops the pair from the form.
     */
    private String mRedirectUrl;

    private VDiskAuthSession(Context context, AppKeyPair appKeyPair, AccessType type) {
        super(context, appKeyPair, type);
    }

    /**
     * The first call builds the instance; later calls return it and ignore their key pair and
     * access type.
     */
    public static synchronized VDiskAuthSession getInstance(Context context, AppKeyPair appKeyPair, AccessType type) {
        if (sInstance == null) {
            // Holds the application context, not the caller's, so the long-lived singleton keeps
            // no activity alive.
            sInstance = new VDiskAuthSession(context.getApplicationContext(), appKeyPair, type);
        }
        return sInstance;
    }

    public void setRedirectUrl(String url) {
        mRedirectUrl = url;
    }

    public void setAccessTokenPair(VDiskAccessToken token) {
        mAccessToken = token;
    }

    public void enabledAndSetWeiboAccessToken(WeiboAccessToken token) {
        mWeiboAccessToken = token;
        // Stores the alternate token and turns it on together.
        mWeiboEnabled = true;
    }

    public void disabledWeiboAccessToken() {
        // Keeps the stored alternate token and only clears the flag.
        mWeiboEnabled = false;
    }

    private Map<String, Object> refresh(String refreshToken, boolean weibo) throws VDiskException {
        // The two token kinds use different paths. auth is false so a refresh works when the
        // session is no longer linked, but open still adds an Authorization header while it is
        // linked.
        Object json = RESTUtility.request("POST", getAPIServer(), weibo ? "/auth/weibo_refresh" : "/oauth2/access_token",
                new String[] {"client_id", getAppKeyPair().key, "client_secret", getAppKeyPair().secret,
                        "grant_type", "refresh_token", "refresh_token", refreshToken, "redirect_uri", mRedirectUrl},
                this, false);
        // An answer that parses to a List, a string or null is rejected here before any field is
        // read.
        if (!(json instanceof Map)) {
            throw new VDiskParseException("bad token answer: " + json);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) json;
        return map;
    }

    private static long expiresTime(Map<String, Object> map) {
        Object in = map.get("expires_in");
        // expires_in is in seconds from now: 3600 at time T gives T + 3,600,000 ms. A missing
        // value gives 0, and a non-numeric one throws NumberFormatException.
        return in == null ? 0 : System.currentTimeMillis() + Long.parseLong(String.valueOf(in)) * 1000;
    }

    public VDiskAccessToken refreshVDiskAccessToken(String refreshToken, Context context) throws VDiskException {
        Map<String, Object> map = refresh(refreshToken, false);
        VDiskAccessToken token = new VDiskAccessToken();
        // String.valueOf turns a missing field into the text "null" rather than a null value.
        token.setAccessToken(String.valueOf(map.get("access_token")));
        token.setRefreshToken(String.valueOf(map.get("refresh_token")));
        token.setExpiresTime(expiresTime(map));
        token.setUid(String.valueOf(map.get("uid")));
        // The refreshed token replaces the stored one at once, so later requests sign with it.
        mAccessToken = token;
        return token;
    }

    public WeiboAccessToken refreshWeiboAccessToken(String refreshToken, Context context) throws VDiskException {
        Map<String, Object> map = refresh(refreshToken, true);
        WeiboAccessToken token = new WeiboAccessToken();
        token.setAccessToken(String.valueOf(map.get("access_token")));
        token.setRefreshToken(String.valueOf(map.get("refresh_token")));
        token.setExpiresTime(expiresTime(map));
        token.setUid(String.valueOf(map.get("uid")));
        mWeiboAccessToken = token;
        return token;
    }

    /** Refreshes the token in use with its refresh token. */
    public void refreshToken() throws VDiskException {
        // sessionType() decides which token is refreshed; that token must already be stored, since
        // its refresh token is read here.
        if (sessionType()) {
            refreshWeiboAccessToken(mWeiboAccessToken.getRefreshToken(), getContext());
        } else {
            refreshVDiskAccessToken(mAccessToken.getRefreshToken(), getContext());
        }
    }

    public HttpClient getHttpClient() {
        // Returns a new client on each call, each with its own connection manager.
        return newHttpClient();
    }

    /** An HttpClient whose requests go to the host setting's server when it is given. */
    public static HttpClient newHttpClient() {
        return new DefaultHttpClient() {
            @Override
            protected HttpRoutePlanner createHttpRoutePlanner() {
                return new DefaultHttpRoutePlanner(getConnectionManager().getSchemeRegistry()) {
                    @Override
                    public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
                            throws HttpException {
                        // The property is read on every request, so changing it affects clients
                        // that already exist.
                        String local = System.getProperty(RESTUtility.HOST_PROPERTY);
                        // HttpHost.create parses the setting's scheme, host and port; the
                        // request's own target is used only when the setting is empty.
                        return super.determineRoute(TextUtils.isEmpty(local) ? target : HttpHost.create(local),
                                request, context);
                    }
                };
            }
        };
    }
}
