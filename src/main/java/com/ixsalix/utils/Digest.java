/*
 * Static hashing helpers that render digests as lowercase hex through hex. md5String hashes a
 * string's UTF-8 bytes and wraps any failure in VDiskException; md5sum and sha1sum share
 * fileDigest, which streams the file in 64 KB blocks and returns null on any error. getHmacSHA1
 * returns the raw MAC bytes for whatever algorithm name it is passed.
 */
package com.ixsalix.utils;

import com.ixsalix.net.exception.VDiskException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes used by the SDK and its callers: MD5 of a string or of a file, SHA1 of a file, and
 * HMAC signatures.
 */
public class Digest {

    public static byte[] getHmacSHA1(String algorithm, String data, String key) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
        return mac.doFinal(data.getBytes("UTF-8"));
    }

    public static String md5String(String s) throws VDiskException {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new VDiskException(e);
        }
    }

    /** MD5 of the file at the path, or null if it can't be read. */
    public static String md5sum(String path) {
        return fileDigest("MD5", path);
    }

    public static String sha1sum(String path) {
        return fileDigest("SHA-1", path);
    }

    private static String fileDigest(String algorithm, String path) {
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            is = new FileInputStream(path);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // Closing in finally keeps a failed read or digest from leaking the file handle; a
            // close error is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff"; the width
            // 2 pads 0x0a to "0a".
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
