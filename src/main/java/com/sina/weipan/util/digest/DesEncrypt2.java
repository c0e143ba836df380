package com.sina.weipan.util.digest;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of stored strings under a key made from the given string (its first 8 bytes,
 * padded with zeros). Encrypted values are Base64 text. A value that can't be decrypted reads as
 * the empty string.
 */
public class DesEncrypt2 {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private SecretKey key;

    public DesEncrypt2(String strKey) {
        try {
            byte[] keyBytes = new byte[8];
            if (strKey != null) {
                byte[] src = strKey.getBytes(UTF8);
                System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
            }
            key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEncString(String strMing) {
        if (strMing == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(strMing.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDesString(String strMi) {
        if (strMi == null || strMi.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(strMi, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return "";
        }
    }
}
