package talverix.android.soap.auth;

/**
 * HTTP client authentication handler.
 */

public abstract class AuthHandler {
	private String scheme;
	private boolean used;
	protected boolean fresh;

	public AuthHandler(String scheme, boolean used) {
		this.scheme = scheme;
		this.used = used;
		this.fresh = true;
	}

	public boolean isFresh() {
		return fresh;
	}

	public static boolean isDigestChallenge(String header) {
		return header != null && header.startsWith("Digest ");
	}

	public String getScheme() {
		return scheme;
	}

	/**
	 * A challenge scheme answers a server nonce, so its request is sent again after a 401.
	 */
	public boolean requiresChallenge() {
		return "Digest".equals(scheme);
	}

	public void markUsed() {
		used = true;
	}

	public abstract String buildAuthorization(String authHeader,
			String username, String password);

	public abstract boolean matches(String authHeader);

	public abstract boolean verify(String authorizationHeader);

}
