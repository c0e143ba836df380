package com.sina.mail.lib.common.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtil {

    /**
     * The key is the Base64 of an X.509 (SubjectPublicKeyInfo) RSA public key.
     */
    @JvmStatic
    fun loadPublicKey(base64Key: String): PublicKey =
        KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))

    /**
     * RSA with PKCS#1 padding over the UTF-8 bytes; the result is Base64 without line breaks.
     */
    @JvmStatic
    fun encrypt(publicKey: PublicKey, input: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal(input.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
