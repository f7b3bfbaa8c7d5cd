package talverix.android.soap.auth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static final String digestHex(String value) {
		return md5Hex(value);
	}

	/**
	 * Convenience routine to produce the MD5 digest of a String value.
	 */
	public static final String md5Hex(String value) {
		try {
			return digest(MessageDigest.getInstance("MD5"), value);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Convenience wrapper for digestBytes() that takes a String instead of a
	 * byte[].
	 */
	static private String digest(MessageDigest md5, String data) {
		return digestBytes(md5, data.getBytes());
	}

	/**
	 * Digests the given bytes and returns a hexadecimal version of the
	 * produced binary hash.
	 */
	static private String digestBytes(MessageDigest md5, byte[] bytes) {
		byte[] hash;
		synchronized (md5) {
			md5.reset();
			md5.update(bytes);
			hash = md5.digest();
		}
		return DigestAuthHandler.toHex(hash);
	}

}
