/*
 * Counts the bytes as the caller hands them over, before any compression, and reports the running
 * total to the listener each time at least step bytes have passed since the last report. With
 * compression on, writes go into a GZIPOutputStream that wraps the same output, and close must run
 * to write the gzip trailer.
 */
package talverix.android.soap.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import talverix.android.progress.ProgressListener;

/**
 * Writes a request body, gzip compressed when asked, and reports the bytes written to a progress
 * listener once per step bytes.
 */
public class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private final int step;
	private final GZIPOutputStream gzip;
	private long count, reported;

	public ProgressOutputStream(ProgressListener listener, OutputStream output, int step, int length, boolean compressed) throws IOException {
		super(output);
		this.listener = listener;
		this.step = step;
		// The gzip stream wraps the same output as out, so flush and close reach the same stream
		// either way; step also serves as its buffer size.
		this.gzip = compressed ? new GZIPOutputStream(output, step) : null;
		if (listener != null) {
			if (length > 0) {
				listener.setIndeterminate(false);
				listener.setMax(length);
			} else {
				listener.setIndeterminate(true);
			}
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (gzip != null) {
			gzip.write(b);
		} else {
			out.write(b);
		}
		advance(1);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (gzip != null) {
			gzip.write(buffer, offset, length);
		} else {
			out.write(buffer, offset, length);
		}
		advance(length);
	}

	@Override
	public void flush() throws IOException {
		if (gzip != null) {
			gzip.flush();
		}
		out.flush();
	}

	@Override
	public void close() throws IOException {
		if (gzip != null) {
			// finish writes the gzip trailer without closing the output, which super.close then
			// flushes and closes.
			gzip.finish();
		}
		super.close();
	}

	private void advance(int n) {
		count += n;
		if (listener != null && count - reported >= step) {
			reported = count;
			listener.setProgress((int) Math.min(Integer.MAX_VALUE, count));
		}
	}
}
