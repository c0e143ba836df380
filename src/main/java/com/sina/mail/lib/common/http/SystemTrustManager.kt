/*
 * X509 trust manager that forwards every check to the platform's default trust manager, which is
 * looked up once when an instance is created.
 */
package com.sina.mail.lib.common.http

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal class SystemTrustManager : X509TrustManager {
    /**
     * Initialising the factory with a null KeyStore loads the system's default certificate store.
     * If the factory yields no X509 manager, first() throws NoSuchElementException and
     * construction fails.
     */
    private val delegate: X509TrustManager = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }
        .trustManagers
        .filterIsInstance<X509TrustManager>()
        .first()

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        delegate.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        delegate.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate>? {
        return delegate.acceptedIssuers
    }

}
