// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// Opens a TLS socket to the push server with the given trust managers.
package com.sina.push.connection.wesync;

import android.content.Context;

import com.sina.push.utils.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class WesyncSocketConnector {
    private final String host;
    private final int port;
    private final TrustManager[] trustManagers;
    private final int timeout;
    private Socket socket;

    public WesyncSocketConnector(Context context, String host, int port, TrustManager[] trustManagers, int timeout) {
        this.host = host;
        this.port = port;
        this.trustManagers = trustManagers;
        this.timeout = timeout;
    }

    /** The connected socket, or null when it can't be opened. */
    public Socket createSocket() {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trustManagers, null);
            Socket s = ssl.getSocketFactory().createSocket();
            s.connect(new InetSocketAddress(host, port), timeout);
            socket = s;
        } catch (Exception e) {
            LogUtil.error("createSocket failed: " + e.getMessage());
            socket = null;
        }
        return socket;
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtil.error(e.getMessage());
            }
            socket = null;
        }
    }
}
