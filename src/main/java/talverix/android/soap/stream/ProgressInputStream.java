package talverix.android.soap.stream;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import talverix.android.progress.ProgressListener;

/**
 * Reports the bytes read to a progress listener, once per step bytes, and stops reading when the
 * listener is cancelled.
 */
public class ProgressInputStream extends FilterInputStream {

	private final ProgressListener listener;
	private final int step;
	private final boolean compressed;
	private long count, reported;

	/**
	 * @param input the stream to read; null (an error response without a body) reads as empty
	 * @param length the expected length, or -1 when unknown
	 * @param compressed the transfer was asked to be compressed, so length counts compressed bytes
	 */
	public ProgressInputStream(ProgressListener listener, InputStream input, int step, int length, boolean compressed) {
		super(input != null ? input : new ByteArrayInputStream(new byte[0]));
		this.listener = listener;
		this.step = step;
		this.compressed = compressed;
		if (listener != null) {
			if (length > 0) {
				listener.setIndeterminate(false);
				listener.setMax(length);
			} else {
				listener.setIndeterminate(true);
			}
		}
	}

	public boolean isCompressed() {
		return compressed;
	}

	public long getCount() {
		return count;
	}

	@Override
	public int read() throws IOException {
		checkCancelled();
		int b = super.read();
		if (b != -1) {
			advance(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		checkCancelled();
		int n = super.read(buffer, offset, length);
		if (n > 0) {
			advance(n);
		}
		return n;
	}

	private void checkCancelled() throws IOException {
		if (listener != null && listener.isCancelled()) {
			throw new IOException("Cancelled by user");
		}
	}

	private void advance(int n) {
		count += n;
		if (listener != null && count - reported >= step) {
			reported = count;
			listener.setProgress((int) Math.min(Integer.MAX_VALUE, count));
		}
	}
}
