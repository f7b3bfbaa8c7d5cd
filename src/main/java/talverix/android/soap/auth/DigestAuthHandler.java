/*
 * Handles the Digest scheme: the constructor parses realm, qop, nonce and opaque from the
 * challenge. Each buildAuthorization call raises the nonce count, makes a new client nonce and
 * computes MD5(HA1:nonce:nc:cnonce:qop:HA2). verify checks that a header echoes the latest cnonce
 * and nc. AuthHandlers uses matches to decide whether to replace a cached handler.
 */
package talverix.android.soap.auth;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

public class DigestAuthHandler extends AuthHandler {
	private String challenge;
	private String realm;
	private String qop;
	private String nonce;
	private String opaque;

	/**
	 * Counts buildAuthorization calls since the challenge was parsed, and parseChallenge resets it
	 * to 0.
	 */
	private int nonceCount;
	private String clientNonce;

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public DigestAuthHandler(String authenticateHeader) {
		super("Digest",false);
		parseChallenge(authenticateHeader);
	}

	@Override
	public String toString() {
		return "DigestClientAuthenticationHandler {"
				+ challenge + "}";
	}

	@Override
	public boolean matches(String authenticateHeader) {
		return challenge != null && challenge.equals(authenticateHeader);
	}

	@Override
	public String buildAuthorization(String authHeader, String username,
			String password) {
		this.fresh = false;

		// HA1 is built from the MD5 hex of the password, not from the password itself.
		String ha1 = Md5Util.md5Hex(username + ":" + realm + ":"
				+ Md5Util.md5Hex(password));
		// Always Post
		String ha2 = Md5Util.md5Hex("POST" + ":" + authHeader);
		// 8 hex digits
		nonceCount = nonceCount + 1;
		// This is the eight-digit lowercase hex count; for example, the third call gives
		// "00000003".
		String nc = String.format("%08x", nonceCount,
				Locale.US);

		// Each call makes a new 16-hex-char client nonce from 8 secure random bytes.
		clientNonce = newClientNonce();

		String responseDigest = Md5Util.md5Hex(ha1 + ":" + nonce
				+ ":" + nc + ":"
				+ clientNonce + ":" + qop
				+ ":" + ha2);

		// The authHeader argument is sent as uri and is the same value hashed into HA2. opaque is
		// added only when the challenge had one.
		return "Digest "
				+ formatParam("username", username)
				+ ","
				+ formatParam("realm", realm)
				+ ","
				+ formatParam("nonce", nonce)
				+ ","
				+ formatParam("nc", nc)
				+ ","
				+ formatParam("cnonce", clientNonce)
				+ ","
				+ formatParam("qop", qop)
				+ ","
				+ formatParam("uri", authHeader)
				+ ","
				+ formatParam("response", responseDigest)
				+ (opaque != null ? "," + formatParam("opaque", opaque) : "");
	}

	@Override
	public boolean verify(String authorizationHeader) {
		if (authorizationHeader == null) {
			return false;
		}
		HashMap params = AuthHandlers.parseParams(authorizationHeader);
		String clientNonce = (String) params.get("cnonce");
		String nc = (String) params.get("nc");
		// The cnonce must equal the one from the most recent buildAuthorization.
		if (!this.clientNonce.equals(clientNonce)) {
			return false;
		}
		// The nc must equal the current count in the same eight-digit format.
		String expectedNc = String.format("%08x", nonceCount,
				Locale.US);
		return expectedNc.equals(nc);
	}

	private void parseChallenge(String authenticateHeader) {
		if ((authenticateHeader == null)
				|| (!authenticateHeader.startsWith("Digest "))) {
			// A null or non-Digest header leaves every parsed field null, including challenge, so
			// matches returns false.
			return;
		}
		String digest = authenticateHeader.substring("Digest ".length())
				.trim();
		HashMap params = AuthHandlers.parseParams(digest);
		realm = (String) params.get("realm");
		qop = (String) params.get("qop");
		nonce = (String) params.get("nonce");
		opaque = (String) params.get("opaque");
		// The challenge is stored without the "Digest " prefix and trimmed.
		challenge = digest;
		nonceCount = 0;
		markUsed();
	}

	private static String newClientNonce() {
		SecureRandom random = new SecureRandom();
		byte[] nonce = new byte[8];
		random.nextBytes(nonce);
		return toHex(nonce);
	}

	static String toHex(byte[] data) {
		int len = data.length;
		char[] chars = new char[len * 2];
		for (int i = 0; i < len; i++) {
			// The low and high nibbles index HEX_DIGITS, so 0x3C gives "3c". Masking also handles
			// negative bytes, so -1 gives "ff".
			int b = data[i] & 0xF;
			int a = (data[i] & 0xF0) >> 4;
			chars[i * 2] = HEX_DIGITS[a];
			chars[(i * 2) + 1] = HEX_DIGITS[b];
		}
		return new String(chars);
	}

	private static String formatParam(String name, String value) {
		return name + "=\"" + value + "\"";
	}

}
