/*
 * Handles the Basic scheme: it base64-encodes the username joined by ':' to the 32-char MD5 hex of
 * the password, it matches any header that starts with "Basic ", and verify always accepts.
 */
package talverix.android.soap.auth;

import talverix.android.font.Base64Codec;

/**
 * Basic authentication scheme handler.
 * 
 */
public class BasicAuthHandler extends AuthHandler{

	public BasicAuthHandler() {
		super("Basic",true);
	}

	public String toString() {
		return "BasicClientAuthenticationHandler";
	}

	@Override
	public boolean matches(String authHeader) {
		return authHeader != null && authHeader.startsWith("Basic ");
	}

	@Override
	public String buildAuthorization(String authHeader, String username,
			String password) {
		fresh = false;
		String creds = username+":"+Md5Util.digestHex(password);
		return "Basic " + new String(Base64Codec.encode(creds.getBytes()));
	}

	@Override
	public boolean verify(String authorizationHeader) {
		return true;
	}

}
