/*
 * Decodes gzip data read through a ProgressInputStream, so progress counts the compressed bytes
 * against the compressed length.
 */
package talverix.android.soap.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import talverix.android.progress.ProgressListener;

/**
 * Unzips a gzip encoded response while reporting the compressed bytes read.
 */
public class GzipProgressInputStream extends FilterInputStream {

	public GzipProgressInputStream(ProgressListener listener, InputStream input, int step, int length, boolean compressed) throws IOException {
		// Null input gets no decoder: GZIPInputStream reads the gzip header at once, and an empty
		// stream would throw.
		super(input != null ? new GZIPInputStream(new ProgressInputStream(listener, input, step, length, compressed), step)
				: new ProgressInputStream(listener, null, step, length, compressed));
	}
}
