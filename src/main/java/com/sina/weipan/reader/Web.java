package com.sina.weipan.reader;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalix.net.RESTUtility;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.protocol.HttpContext;

/**
 * The reader's web access: an HttpClient whose requests go to the host setting's server when it
 * is given, as the SDK's do.
 */
public class Web {

    private final Context mContext;

    public Web(Context context) {
        mContext = context;
    }

    public HttpClient getClient() {
        return new DefaultHttpClient() {
            @Override
            protected HttpRoutePlanner createHttpRoutePlanner() {
                return new DefaultHttpRoutePlanner(getConnectionManager().getSchemeRegistry()) {
                    @Override
                    public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
                            throws HttpException {
                        String local = System.getProperty(RESTUtility.HOST_PROPERTY);
                        return super.determineRoute(TextUtils.isEmpty(local) ? target : HttpHost.create(local),
                                request, context);
                    }
                };
            }
        };
    }
}
