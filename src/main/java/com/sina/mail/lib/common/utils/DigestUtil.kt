package com.sina.mail.lib.common.utils

import java.io.File
import java.security.MessageDigest

object DigestUtil {

    enum class Algorithm(val algorithmName: String) {
        MD5("MD5"),
        SHA1("SHA-1")
    }

    /**
     * The file's digest in lower-case hex.
     */
    @JvmStatic
    fun digest(file: File, algorithm: Algorithm): String {
        val md = MessageDigest.getInstance(algorithm.algorithmName)
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                md.update(buffer, 0, read)
            }
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
