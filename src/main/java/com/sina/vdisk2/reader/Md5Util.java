/*
 * Computes the MD5 digest of a file by streaming it in 1 KB chunks, and writes it as 32 lowercase
 * hex characters. ReaderDao uses md5Hex to tie saved reading positions to a file's content.
 */
package com.sina.vdisk2.reader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static byte[] digestFile(String filePath) throws IOException, NoSuchAlgorithmException {
		InputStream input = new FileInputStream(filePath);
		try {
		byte[] buffer = new byte[1024];
		
		MessageDigest digest = MessageDigest.getInstance("MD5");
		for (;;) {
			int len = input.read(buffer);
			if (len > 0) {
				digest.update(buffer, 0, len);
			}
			// read returns -1 only at end of stream; a zero-length read just loops again.
			if (len == -1) {
				break;
			}
		}
		return digest.digest();
		} finally {
			input.close();
		}
	}
	
	public static String md5Hex(String filePath) throws IOException, NoSuchAlgorithmException {
		byte[] bytes = digestFile(filePath);
		
		String md5 = "";
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero. For
            // example, byte 0x0a becomes 0x10a, which is "10a" and then "0a".
            md5 += Integer.toString((bytes[i] & 0xff) + 0x100,
                    16).substring(1);
        }
        return md5;
	}
}
