package talverix.android.soap.mime.multipart;

import android.util.Base64;
import android.util.Base64InputStream;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Helpers for the headers and bodies of MIME parts.
 */
public class MimeUtils {

	/**
	 * @return the boundary parameter of a multipart content type, or null when it has none
	 */
	public static byte[] getBoundary(String contentType) {
		if (contentType == null) {
			return null;
		}
		int i = contentType.toLowerCase().indexOf("boundary=");
		if (i < 0) {
			return null;
		}
		String value = contentType.substring(i + "boundary=".length());
		int end = value.indexOf(';');
		if (end >= 0) {
			value = value.substring(0, end);
		}
		value = value.trim();
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value.getBytes();
	}

	/**
	 * Parses "Name: value" lines; names are stored in their canonical form, e.g. Content-Type.
	 */
	public static HashMap parseHeaders(String headers) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (headers == null) {
			return map;
		}
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			map.put(canonicalName(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
		}
		return map;
	}

	private static String canonicalName(String name) {
		StringBuilder buf = new StringBuilder(name.length());
		boolean upper = true;
		for (char ch : name.toCharArray()) {
			buf.append(upper ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
			upper = ch == '-';
		}
		return buf.toString();
	}

	/**
	 * Decodes a part body by its Content-Transfer-Encoding; binary, 7bit, 8bit or none pass as they are.
	 */
	public static InputStream decode(InputStream body, String transferEncoding) {
		if (transferEncoding != null && transferEncoding.trim().equalsIgnoreCase("base64")) {
			return new Base64InputStream(body, Base64.DEFAULT);
		}
		return body;
	}
}
