/*
 * Keeps one static cache of AuthHandler objects keyed by the connection ID plus " realm=" and a
 * realm, and all access to it is synchronized on the map. getHandlerFor builds that key from the
 * header's parameters, and it creates a DigestAuthHandler or BasicAuthHandler when no cached
 * handler matches the header. getHandler finds a handler for a connection without knowing the
 * realm, and it falls back to getHandlerFor with "Basic ". parseParams splits comma-separated
 * name=value lists, and DigestAuthHandler uses it too.
 */
package talverix.android.soap.auth;

import java.util.HashMap;
import java.util.Iterator;

public abstract class AuthHandlers {

	private static HashMap handlerCache = new HashMap();
	
	public static AuthHandler getHandler(String ConnectionID) {
		synchronized (handlerCache) {
			// An exact key match comes first; otherwise the first key with the realm prefix, in
			// HashMap iteration order, wins.
			AuthHandler handler = (AuthHandler) handlerCache.get(ConnectionID);
			for (Iterator it = handlerCache.keySet().iterator(); null == handler
					&& it.hasNext();) {
				String key = (String) it.next();
				if (key.startsWith(ConnectionID + " realm="))
					handler = (AuthHandler) handlerCache.get(key);
			}
			if (null == handler)
				handler = getHandlerFor(ConnectionID, "Basic ");
			return handler;
		}

	}

	public static AuthHandler getHandlerFor(String ConnectionID,
			String authenticateHeader) {
		HashMap realmParams = parseParams(authenticateHeader);
		// When the parsed map has no "realm" entry, string concatenation appends "null".
		ConnectionID = ConnectionID + " realm="
				+ (String) realmParams.get("realm");

		synchronized (handlerCache) {
			AuthHandler handler = (AuthHandler) handlerCache.get(ConnectionID);
			// A cached handler is replaced when it no longer matches the header; a
			// BasicAuthHandler matches any header that starts with "Basic ".
			if (handler == null
					|| !handler.matches(authenticateHeader)) {
				if (AuthHandler.isDigestChallenge(authenticateHeader)) {
					handler = new DigestAuthHandler(authenticateHeader);
				} else {
					handler = new BasicAuthHandler();
				}
				handlerCache.put(ConnectionID, handler);
			}
			System.err
					.println("getAuthHandlerForAuthorizationType ConnectionID="
							+ ConnectionID + " returns " + handler);
			return handler;
		}
	}

	public static HashMap parseParams(String params) {
		HashMap paramMap = new HashMap();
		if (params != null) {
			// Split on commas that are outside quoted values
			String[] parts = params.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			for (int i = 0; i < parts.length; i++) {
				String param = parts[i];
				if (param.length() == 0) {
					continue;
				}
				int eqi = param.indexOf('=');
				if (eqi < 0) {
					// Parsing stops at the first part without '=', and it returns only the pairs
					// parsed so far.
					return paramMap;
				}
				String name = param.substring(0, eqi).trim();
				String value = param.substring(eqi + 1).trim();
				value = unquote(value);
				paramMap.put(name, value);
			}
		}
		return paramMap;
	}

	private static String unquote(String s) {
		return stripQuotes(s, false);
	}

	private static String stripQuotes(String s, boolean requireQuotes) {
		// Unquoted values are returned unchanged. Longer values lose their first and last chars,
		// so "\"abc\"" becomes "abc". An empty value, or a quoted value of two chars or fewer,
		// becomes an empty string.
		if (s.length() > 0 && s.charAt(0) != '"' && !requireQuotes) {
			return s;
		} else if (s.length() > 2) {
			return s.substring(1, s.length() - 1);
		} else {
			return new String();
		}
	}

}
