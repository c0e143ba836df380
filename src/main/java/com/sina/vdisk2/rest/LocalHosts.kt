package com.sina.vdisk2.rest

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The setting that points the hosts the code names at one server: the system property
 * "vdisk.server" (for example http://127.0.0.1:8089, the stand-in in stubs/server). Without it
 * every request goes where the code says.
 */
object LocalHosts : Interceptor {

    private val hosts = setOf(
        "api.cloud.example", "upload.cloud.example", "files.cloud.example", "service.example",
        "api.files.example", "api.filestore.example", "up.sinastorage.com",
        "app.example", "vip.example", "portal.example", "cloud-drive.example"
    )

    private fun server(): HttpUrl? = System.getProperty("vdisk.server")?.let { HttpUrl.parse(it) }

    /**
     * The url on the server of the setting when its host is one of the named hosts, else the url.
     */
    @JvmStatic
    fun map(url: String): String {
        val parsed = HttpUrl.parse(url) ?: return url
        return map(parsed).toString()
    }

    private fun map(url: HttpUrl): HttpUrl {
        val server = server()
        if (server == null || url.host() !in hosts) return url
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = map(request.url())
        return chain.proceed(if (url == request.url()) request else request.newBuilder().url(url).build())
    }
}
