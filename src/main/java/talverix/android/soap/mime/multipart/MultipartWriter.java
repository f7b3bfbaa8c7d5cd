package talverix.android.soap.mime.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes parts between the boundary lines of a multipart body. The boundary is the one named in
 * the content type, or a new one when it names none.
 */
public class MultipartWriter {

	private final String boundary;
	private final ArrayList<MultipartPart> parts = new ArrayList<MultipartPart>();

	public MultipartWriter(String contentType) {
		byte[] named = MimeUtils.getBoundary(contentType);
		this.boundary = named != null ? new String(named) : "----=_Part_" + Long.toHexString(System.nanoTime());
	}

	public String getBoundary() {
		return boundary;
	}

	public void addPart(MultipartPart part) {
		parts.add(part);
	}

	public void writeTo(OutputStream os) throws IOException, MultipartException {
		if (parts.isEmpty()) {
			throw new MultipartException("No parts to write");
		}
		for (MultipartPart part : parts) {
			os.write(("--" + boundary + "\r\n").getBytes("ISO-8859-1"));
			part.writeTo(os);
			os.write("\r\n".getBytes("ISO-8859-1"));
		}
		os.write(("--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
		os.flush();
	}
}
