package talverix.android.soap.mime.multipart;

/**
 * A multipart body could not be written or read.
 */
public class MultipartException extends Exception {

	private static final long serialVersionUID = 1L;

	public MultipartException(String message) {
		super(message);
	}

	public MultipartException(String message, Throwable cause) {
		super(message, cause);
	}
}
