/*
 * Checks two helpers against the JDK. RSAUtil's public-key encryption must yield Base64 text that
 * a stock RSA/ECB/PKCS1Padding cipher decrypts with the private key. DigestUtil must hash a file
 * to lowercase hex. A TemporaryFolder rule gives each test a fresh directory that JUnit deletes
 * afterwards.
 */
package com.sina.mail.lib.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rsaEncryptedTextDecryptsWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // NO_WRAP keeps the encoded key on one line; for an RSA public key getEncoded gives X.509
        // bytes, which loadPublicKey reads back.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        String encrypted = RSAUtil.encrypt(RSAUtil.loadPublicKey(publicKey), "user@example.com:secret");

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // DEFAULT decoding accepts the text with or without line breaks; with PKCS#1 padding a
        // 1024-bit key takes at most 117 plaintext bytes, so the short sample fits.
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        assertEquals("user@example.com:secret", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void fileDigestsAreLowerCaseHex() throws Exception {
        File file = folder.newFile("abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        // A 128-bit MD5 gives 32 hex characters and a 160-bit SHA-1 gives 40, all lowercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest(file, DigestUtil.Algorithm.MD5));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.digest(file, DigestUtil.Algorithm.SHA1));
    }
}
