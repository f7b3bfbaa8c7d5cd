/*
 * Maps MIME types to file extensions and drawable icons, and guesses a content type from the first
 * bytes of data. A static block fills three lookup tables once, then copies the magic-header
 * entries into sortedHeaders with the longest header first. getContentType walks that order and
 * returns the first type whose header is a prefix of the data, so a longer header is tried before
 * any shorter one. Unknown input falls back to application/x-octet-stream for content, to the
 * binary icon for icons, and to the subtype text for extensions.
 */
package talverix.android.util;

import talverix.android.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MimeUtils {

	/**
	 * Maps each MIME type to the leading bytes that identify it; the table is read only through
	 * sortedHeaders.
	 */
	private static HashMap magicHeaders = new HashMap();
	/**
	 * The entries of magicHeaders sorted by header length, longest first; built once in the static
	 * block and never changed afterwards.
	 */
	private static ArrayList sortedHeaders;
	/**
	 * Maps MIME type to extension; getExtension checks this table before falling back to the
	 * subtype.
	 */
	private static HashMap extensions = new HashMap();
	/**
	 * Maps MIME type to drawable id. HashMap allows the null key, so null input gets its own icon.
	 */
	private static HashMap icons = new HashMap();

	static {

		magicHeaders.put("text/xml", new byte[] {'<', '?', 'x', 'm', 'l'});
		magicHeaders.put("text/html", new byte[] {'<', 'h', 't', 'm', 'l'});

		magicHeaders.put("image/gif", new byte[] {'G', 'I', 'F', '8', '7', 'a'});
		magicHeaders.put("image/gif", new byte[] {'G', 'I', 'F', '8', '9', 'a'});

		magicHeaders.put("image/bmp", new byte[] {'B', 'M'});

		magicHeaders.put("image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A});

		magicHeaders.put("image/tiff", new byte[] {'I', 'I', 0x2A, 0x00});

		magicHeaders.put("image/tif", new byte[] {'M', 'M', 0x00, 0x2A});

		magicHeaders.put("image/jpeg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});

		magicHeaders.put("application/pdf", new byte[] {'%', 'P', 'D', 'F'});

		magicHeaders.put("application/x-zip-compressed", new byte[] {'P', 'K', 0x03, 0x04});

		// video
		magicHeaders.put("video/mpeg", new byte[] {});

		magicHeaders.put("video/avi", new byte[] {});

		// audio

		magicHeaders.put("audio/amr", new byte[] {});

		magicHeaders.put("audio/3gp", new byte[] {});

		magicHeaders.put("audio/mp3", new byte[] {});

		magicHeaders.put("audio/mp4", new byte[] {});

		magicHeaders.put("audio/wav", new byte[] {});
		magicHeaders.put("audio/x-wav", new byte[] {});
		magicHeaders.put("", new byte[] {});

		magicHeaders.put("audio/aiff", new byte[] {});
		magicHeaders.put("audio/x-aiff", new byte[] {});

		extensions.put("text/plain", "txt");
		extensions.put("application/x-zip-compressed", "zip");
		extensions.put("application/excel", "");
		extensions.put("application/msword", "doc");
		extensions.put("application/vnd.ms-excel", "");
		extensions.put("application/vnd.ms-powerpoint", "");
		extensions.put("application/octet-stream", "bin");
		extensions.put("application/x-octet-stream", "bin");

		icons.put(null, R.drawable.doctype_null);
		icons.put("text/plain", R.drawable.doctype_application_text);
		icons.put("text/html", R.drawable.doctype_application_html);
		icons.put("text/xml", R.drawable.doctype_application_xml);
		icons.put("image/bmp", R.drawable.doctype_application_bmp);
		icons.put("image/png", R.drawable.doctype_application_png);
		icons.put("image/tif", R.drawable.doctype_application_tiff);
		icons.put("image/tiff", R.drawable.doctype_application_tiff);
		icons.put("image/jpeg", R.drawable.doctype_application_jpeg);
		icons.put("", R.drawable.doctype_application_jpeg);
		icons.put("application/pdf", R.drawable.doctype_application_pdf);
		icons.put("application/excel", R.drawable.doctype_application_excel);
		icons.put("application/msword", R.drawable.doctype_application_word);
		icons.put("application/vnd.ms-excel", R.drawable.doctype_application_excel);
		icons.put("application/vnd.ms-powerpoint", R.drawable.doctype_application_ppt);

		icons.put("application/zip", R.drawable.doctype_application_zip);
		icons.put("application/x-zip-compressed", R.drawable.doctype_application_zip);
		icons.put("application/x-octet-stream", R.drawable.doctype_application_binary);

		icons.put("video/x-msvideo", R.drawable.doctype_application_avi);
		icons.put("", R.drawable.doctype_application_asf);
		icons.put("video/mp4", R.drawable.doctype_application_mp4);
		icons.put("video/mpeg", R.drawable.doctype_application_mpeg);

		icons.put("audio/amr", R.drawable.doctype_application_audio);
		icons.put("audio/3gp", R.drawable.doctype_application_3gp);
		icons.put("audio/mp3", R.drawable.doctype_application_mp3);
		icons.put("audio/mp4", R.drawable.doctype_application_mp4);
		icons.put("audio/wav", R.drawable.doctype_application_wav);
		icons.put("audio/x-wav", R.drawable.doctype_application_wav);
		icons.put("", R.drawable.doctype_application_wma);
		icons.put("audio/aiff", R.drawable.doctype_application_aiff);
		icons.put("audio/x-aiff", R.drawable.doctype_application_aiff);

		// longest headers first so the most specific match wins
		sortedHeaders = new ArrayList(magicHeaders.entrySet());
		Collections.sort(sortedHeaders, new HeaderLengthComparator());
	}

	public final static int getIconResource(String mime) {

		if (mime != null)
			mime = mime.toLowerCase();

		// The lookup uses the lower-cased type, so keys in the table must be lower case; any type
		// that is absent gets the binary icon.
		return icons.containsKey(mime) ? ((Integer) icons.get(mime)).intValue() : R.drawable.doctype_application_binary;

	}

	/**
	 * mime must not be null, or toLowerCase throws NullPointerException. The table is matched in
	 * lower case, but the fallback slices the original text: image/png gives png, IMAGE/PNG gives
	 * PNG, and a type with no slash gives tmp.
	 */
	public final static String getExtension(String mime) {
		String s = (String) extensions.get(mime.toLowerCase()); 
		if (s == null) {
			int n = mime.lastIndexOf('/');
			if (n != -1) {
				s = mime.substring(n + 1);
			} else {
				s = "tmp";
			}
		}
		return s;
	}

	public final static String getContentType(byte bytes[]) {
		if (bytes != null) {
			for (Iterator i = sortedHeaders.iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				String type = (String) e.getKey();
				byte[] header = (byte[]) e.getValue();
				// A header longer than the data cannot match and is skipped, and so is an empty
				// header. For 3 bytes of data, an 8-byte header is skipped and a 3-byte header is
				// compared byte by byte.
				if (header.length > 0 && header.length <= bytes.length) {
					boolean match = true;
					// The loop stops at the first byte that differs.
					for (int n = 0; n < header.length && match; n++) {
						match = (header[n] == bytes[n]);
					}

					if (match) {
						return type;
					}
				}
			}
		}
		// Reached both for null data and for data that matches no header.
		System.err.println("MimeUtils.getContentType: unknown data header " + describeBytes(bytes) + " returning application/x-octet-stream");
		return "application/x-octet-stream";
	}

	public final static String describeBytes(byte bytes[]) {
		StringBuilder sb = new StringBuilder(32);
		if (bytes != null) {
			// Visits at most the first ten bytes, separated by commas, to keep the log line short.
			for (int n = 0; n < bytes.length && n < 10; n++) {
				if (n > 0)
					sb.append(",");
				sb.append(String.format("", bytes[n]));
			}
		} else {
			sb.append("<null>");
		}
		return sb.toString();

	}

}
