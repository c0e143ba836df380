/*
 * Host name verifier that asks HttpsURLConnection for its current default on every call, so a
 * later change to that default applies here too.
 */
package com.sina.mail.lib.common.http

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal object SystemHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

}
