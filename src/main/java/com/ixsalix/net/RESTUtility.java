/*
 * Builds API URLs, opens HttpURLConnections with timeouts, a version header and the session's
 * Authorization header, sends GET queries or form POST bodies, and turns answers into json-simple
 * Map or List values. request is the usual path: buildURL and open make the connection, then
 * parseAsJSON runs checkStatus, reads the body with readAll and parses it, disconnecting at the
 * end. Error statuses become VDiskUnlinkedException for 401 and VDiskServerException for the rest,
 * with a finer code taken from the error body when one is found. Whenever the host system property
 * is non-empty, hosts and URLs are rewritten to it.
 */
package com.ixsalix.net;

import android.text.TextUtils;

import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.exception.VDiskIOException;
import com.ixsalix.net.exception.VDiskParseException;
import com.ixsalix.net.exception.VDiskServerException;
import com.ixsalix.net.exception.VDiskUnlinkedException;
import com.ixsalix.net.session.Session;
import com.ixsalix.utils.Signature;

import org.apache.http.client.HttpClient;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's HTTP plumbing: URLs, signed requests over HttpURLConnection, JSON answers, dates.
 * Every host goes through the host setting (system property "vdisk.server", the base URL of the
 * stand-in server) when it is set.
 */
public class RESTUtility {
    private static final String TAG = "RESTUtility";
    public static final String HOST_PROPERTY = "vdisk.server";

    public static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /** A format of its own per call: list tasks parse on several threads at once. */
    public static Date parseDate(Object date) {
        try {
            // String.valueOf accepts any object; a null date becomes "null", which fails to parse
            // and gives null.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(String.valueOf(date));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** Upload times are kept in milliseconds, older records as "yyyy-MM-dd HH:mm:ss". */
    public static Date parseUploadDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // An all-digit string is epoch milliseconds, for example "1500" is 1.5 s after the epoch.
        if (TextUtils.isDigitsOnly(date)) {
            return new Date(Long.parseLong(date));
        }
        try {
            // The older text form is read in the device's default time zone; unparseable text
            // gives null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** "https://host" or the stand-in's base URL when the host setting is given. */
    public static String serverUrl(String host) {
        String local = System.getProperty(HOST_PROPERTY);
        return TextUtils.isEmpty(local) ? "https://" + host : local;
    }

    /** Points a full URL at the host setting, keeping path and query. */
    public static String localUrl(String url) {
        String local = System.getProperty(HOST_PROPERTY);
        // Strings that do not start with "http", such as relative paths, are left unchanged even
        // when a setting exists.
        if (TextUtils.isEmpty(local) || !url.startsWith("http")) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return local + (slash < 0 ? "" : url.substring(slash));
    }

    public static String buildURL(String host, int apiVersion, String target, String[] params, boolean encodeTarget) {
        if (!target.startsWith("/")) {
            target = "/" + target;
        }
        if (encodeTarget) {
            target = encodePath(target);
        }
        // Target "files/a b" at API version 2 with encoding gives serverUrl(host) +
        // "/2/files/a%20b", plus "?query" only when urlencode returns something.
        String url = serverUrl(host) + "/" + apiVersion + target;
        String query = urlencode(params);
        return query.length() == 0 ? url : url + "?" + query;
    }

    static String encodePath(String path) {
        try {
            // URLEncoder turns "/" into %2F and spaces into "+", so both are undone here. A
            // literal "+" was already encoded as %2B, so only spaces become %20.
            return URLEncoder.encode(path, "UTF-8").replace("%2F", "/").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }

    static String urlencode(String[] params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Reads the array as key, value pairs; a trailing key with no value is skipped.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // A null value drops the whole pair, so {"a","1","b",null} encodes as "a=1".
                if (params[i + 1] == null) {
                    continue;
                }
                try {
                    // Only values are percent-encoded; keys are written as given.
                    sb.append(sb.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return sb.toString();
    }

    public static HttpClient updatedHttpClient(VDiskAuthSession session) {
        return session.getHttpClient();
    }

    /** Opens a signed connection; an unlinked session fails before any request is made. */
    public static HttpURLConnection open(String method, String url, Session session, boolean auth)
            throws VDiskException {
        // An auth call with no linked session fails before any connection object is made.
        if (auth && (session == null || !session.isLinked())) {
            throw new VDiskUnlinkedException("session is not linked");
        }
        try {
            // openConnection does not contact the server yet; the request is sent when the body is
            // written or the status is read.
            HttpURLConnection conn = (HttpURLConnection) new URL(localUrl(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("x-vdisk-version", "2");
            // The Authorization header is added whenever the session is linked, even when auth is
            // false.
            if (session != null && session.isLinked()) {
                if (session.sessionType()) {
                    conn.setRequestProperty("Authorization", "Weibo "
                            + Signature.getWeiboHeader(session.getAppKeyPair(), session.getWeiboAccessToken()));
                } else {
                    conn.setRequestProperty("Authorization", "OAuth2 " + session.getAccessToken().getAccessToken());
                }
            }
            // Logs the URL as passed in, before the host rewrite.
            Logger.d(TAG, method + " " + url);
            return conn;
        } catch (IOException e) {
            throw new VDiskIOException(e);
        }
    }

    /** A GET or form POST whose JSON answer is returned as Map or List. */
    public static Object request(String method, String host, String target, String[] params, Session session,
            boolean auth) throws VDiskException {
        HttpURLConnection conn;
        if ("POST".equals(method)) {
            // For POST the parameters go in the body, so the URL gets no query.
            conn = open(method, buildURL(host, 2, target, null, true), session, auth);
            // urlencode output is plain ASCII, so the platform default charset gives the same
            // bytes.
            byte[] form = urlencode(params).getBytes();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                OutputStream os = conn.getOutputStream();
                os.write(form);
                os.close();
            } catch (IOException e) {
                // A failed body write releases the connection before the error is wrapped.
                conn.disconnect();
                throw new VDiskIOException(e);
            }
        } else {
            conn = open(method, buildURL(host, 2, target, params, true), session, auth);
        }
        return parseAsJSON(conn);
    }

    /** Throws the server's error for a status of 300 and above (304: not modified). */
    public static void checkStatus(HttpURLConnection conn) throws VDiskException {
        int status;
        try {
            // Reading the response code sends the request if it has not been sent yet, so network
            // errors can surface here.
            status = conn.getResponseCode();
        } catch (IOException e) {
            throw new VDiskIOException(e);
        }
        // Any status from 300 up, including redirects and 304, counts as an error.
        if (status >= 300) {
            String body = "";
            try {
                InputStream es = conn.getErrorStream();
                // getErrorStream can be null when the server sent no body; the body then stays
                // empty.
                body = es == null ? "" : new String(readAll(es), "UTF-8");
            } catch (IOException e) {
            }
            int code = status;
            try {
                Object json = new JSONParser().parse(body);
                if (json instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) json;
                    Object detail = map.get("error_detail_code");
                    Object error = map.get("error");
                    // error_detail_code wins; otherwise an error such as "123:bad" gives code 123.
                    // Any parse failure leaves the HTTP status as the code.
                    if (detail != null) {
                        code = Integer.parseInt(String.valueOf(detail));
                    } else if (error != null && String.valueOf(error).matches("\\d+:.*")) {
                        code = Integer.parseInt(String.valueOf(error).split(":")[0]);
                    }
                }
            } catch (Exception e) {
            }
            conn.disconnect();
            // Every 401 becomes VDiskUnlinkedException, whatever the body holds.
            if (status == 401) {
                throw new VDiskUnlinkedException(body);
            }
            throw new VDiskServerException(status, code, body);
        }
    }

    public static Object parseAsJSON(HttpURLConnection conn) throws VDiskException {
        try {
            // Error statuses throw here before the input stream is read.
            checkStatus(conn);
            String body = new String(readAll(conn.getInputStream()), "UTF-8");
            return new JSONParser().parse(body);
        } catch (IOException e) {
            throw new VDiskIOException(e);
        } catch (ParseException e) {
            throw new VDiskParseException(e);
        } finally {
            // Runs on every path, so the connection is always released, including after
            // checkStatus has already disconnected on an error.
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Copies 8 KB at a time until read returns -1, then closes the stream it was given.
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }
}
