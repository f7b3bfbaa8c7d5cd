package talverix.android.soap.stream;

import java.io.ByteArrayInputStream;

import talverix.android.progress.ProgressListener;

/**
 * A response already held in memory, read with progress reports.
 */
public class ByteArrayProgressInputStream extends ProgressInputStream {

	public ByteArrayProgressInputStream(ProgressListener listener, byte[] data, boolean compressed) {
		super(listener, new ByteArrayInputStream(data), 32 * 1024, data.length, compressed);
	}
}
