package talverix.android.soap.mime.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the body of one part of a multipart message.
 */
public interface MultipartPartWriter {

	void writeTo(OutputStream os) throws IOException;

}
