package talverix.android.soap.mime.multipart;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import talverix.android.progress.ProgressListener;

/**
 * Reads the parts of a multipart body one after the other: the headers of a part with
 * readHeaders, then its body with readBody or getBody, then nextPart to move on.
 */
public class MultipartReader {

	private final InputStream input;
	private final ProgressListener listener;
	/** "\r\n--" + boundary: every boundary line is preceded by a line break. */
	private final byte[] delimiter;
	private final byte[] window;
	private int windowStart, windowCount;
	private boolean started, finished, bodyDone, headersDone;

	public MultipartReader(InputStream input, byte[] boundary, ProgressListener listener) {
		this.input = new BufferedInputStream(input, 32 * 1024);
		this.listener = listener;
		this.delimiter = new byte[boundary.length + 4];
		delimiter[0] = '\r';
		delimiter[1] = '\n';
		delimiter[2] = '-';
		delimiter[3] = '-';
		System.arraycopy(boundary, 0, delimiter, 4, boundary.length);
		this.window = new byte[delimiter.length];
		// The first boundary may open the body without a line break before it.
		window[0] = '\r';
		window[1] = '\n';
		windowCount = 2;
	}

	/**
	 * Moves to the first part.
	 * @return true when the body holds a first part before the one to read
	 */
	public boolean hasPreamble() {
		if (!started) {
			start();
		}
		return !finished;
	}

	/**
	 * Skips what is left of the current part.
	 * @return true when another part follows
	 */
	public boolean nextPart() {
		if (!started) {
			start();
			return !finished;
		}
		if (finished) {
			return false;
		}
		if (!headersDone) {
			readHeaders();
		}
		if (!bodyDone) {
			readBody(null);
		}
		if (finished) {
			return false;
		}
		bodyDone = false;
		headersDone = false;
		return true;
	}

	/**
	 * @return the header lines of the current part, up to the empty line
	 */
	public String readHeaders() {
		if (!started) {
			start();
		}
		StringBuilder headers = new StringBuilder();
		try {
			for (String line = readLine(); line != null && line.length() > 0; line = readLine()) {
				if (headers.length() > 0) {
					headers.append("\r\n");
				}
				headers.append(line);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Error reading multipart headers", e);
		}
		headersDone = true;
		return headers.toString();
	}

	/**
	 * Copies the body of the current part to out, or skips it when out is null.
	 */
	public void readBody(OutputStream out) {
		try {
			byte[] buffer = new byte[8 * 1024];
			InputStream body = getBody();
			for (int n = body.read(buffer); n != -1; n = body.read(buffer)) {
				if (out != null) {
					out.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Error reading multipart body", e);
		}
	}

	/**
	 * @return the body of the current part, read from the stream as it is consumed
	 */
	public InputStream getBody() {
		if (!headersDone) {
			readHeaders();
		}
		return new InputStream() {
			@Override
			public int read() throws IOException {
				if (bodyDone) {
					return -1;
				}
				if (listener != null && listener.isCancelled()) {
					throw new IOException("Cancelled");
				}
				int b = nextBodyByte();
				if (b == -1) {
					bodyDone = true;
				}
				return b;
			}
		};
	}

	private void start() {
		started = true;
		try {
			// Everything before the first boundary is dropped.
			while (nextBodyByte() != -1) {
			}
		} catch (IOException e) {
			throw new IllegalStateException("Error reading multipart body", e);
		}
		bodyDone = false;
		headersDone = false;
	}

	/**
	 * @return the next byte before the delimiter, or -1 at the delimiter (the rest of the
	 * boundary line is then consumed) or at the end of the stream
	 */
	private int nextBodyByte() throws IOException {
		if (finished) {
			return -1;
		}
		while (windowCount < delimiter.length) {
			int b = input.read();
			if (b == -1) {
				break;
			}
			window[(windowStart + windowCount) % window.length] = (byte) b;
			windowCount++;
		}
		if (windowCount == 0) {
			finished = true;
			return -1;
		}
		if (windowCount == delimiter.length && window[windowStart] == delimiter[0] && atDelimiter()) {
			windowCount = 0;
			windowStart = 0;
			String rest = readLine();
			if (rest == null || rest.startsWith("--")) {
				finished = true;
			}
			return -1;
		}
		int b = window[windowStart] & 0xff;
		windowStart = (windowStart + 1) % window.length;
		windowCount--;
		return b;
	}

	private boolean atDelimiter() {
		for (int i = 0; i < delimiter.length; i++) {
			if (window[(windowStart + i) % window.length] != delimiter[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads one line from the stream (headers and boundary trailers only).
	 * @return the line without its line break, or null at the end of the stream
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b = input.read();
		if (b == -1) {
			return null;
		}
		while (b != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
			b = input.read();
		}
		return line.toString("ISO-8859-1");
	}
}
