/*
 * Holds one part of a multipart body: headers kept in insertion order, plus a MultipartPartWriter
 * that produces the content.
 */
package talverix.android.soap.mime.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One part of a multipart message: its headers and the writer of its body.
 */
public class MultipartPart {

	private final MultipartPartWriter writer;
	private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

	public MultipartPart(MultipartPartWriter writer) {
		this.writer = writer;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Writes each header as "Name: value" followed by CRLF, then the blank CRLF line that ends the
	 * header block, all encoded as ISO-8859-1, and then the body. Boundary lines are not written
	 * here.
	 */
	void writeTo(OutputStream os) throws IOException {
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		head.append("\r\n");
		os.write(head.toString().getBytes("ISO-8859-1"));
		writer.writeTo(os);
	}
}
