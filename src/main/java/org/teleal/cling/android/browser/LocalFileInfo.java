/*
 * Describes a local file by path, with its name and size, and derives two identifiers from the
 * path: a hash string and a UUID. Both depend only on the path string, so the same path always
 * gives the same values.
 */
package org.teleal.cling.android.browser;

import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class LocalFileInfo {
	public String path;
	public String name;
	public long length;

	/**
	 * Name and length are read once, here; File.length() returns 0 for a missing file, so a bad
	 * path still builds an object with length 0.
	 */
	public LocalFileInfo(String filePath) {
		this.path = filePath;
		File f = new File(filePath);
		this.name = f.getName();
		this.length = f.length();
	}

	public String getHash() {
		String result = null;
		try {
			result = Digest.md5String(path);
		} catch (VDiskException e) {
			e.printStackTrace();
			// If hashing fails, the fallback is built from the file name alone, so two files with
			// the same name get the same value.
			result = ("hash-" + name);
		}
		return result;
	}

	public String getUuid() {
		return generateFileUUid(path);
	}

	private String generateFileUUid(String filePath) {
		String uuidStr = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5 = md.digest(filePath.toString().getBytes());
			// The high 64 bits are the low 64 bits of the MD5 digest, read as a negative number;
			// the low bits are the widened hash code of a constant string, so they are the same
			// for every file.
			UUID uuid = new UUID(new BigInteger(-1, md5).longValue(), "file"
					.hashCode());
			uuidStr = uuid.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			uuidStr = (new UUID(
					new BigInteger(-1, filePath.toString().getBytes())
							.longValue(), "file".hashCode())).toString();
		}
		return uuidStr;
	}

}
