package com.sina.vdisk2.utils

import java.security.MessageDigest

/**
 * Builds the JSON of the "Weibo" Authorization header: the token, the uid, the time of the
 * request and an MD5 signature over the three.
 */
object RequestSigner {

    fun buildSignedJson(token: AccessToken): String {
        val time = System.currentTimeMillis() / 1000
        val sign = md5("${token.accessToken}${token.uid}$time")
        return "{\"access_token\":\"${token.accessToken}\",\"uid\":\"${token.uid}\",\"time\":$time,\"sign\":\"$sign\"}"
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
