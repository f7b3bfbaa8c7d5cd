package talverix.android.soap;

import talverix.android.mainApplication;
import talverix.android.progress.ProgressListener;

import java.io.InputStream;

public class SoapSessionClient extends SoapInvoker {
	
	public SoapSessionClient (mainApplication application, ProgressListener parentTask) {
		super (application, parentTask);
	}

	/**
	 * Sends a request again, as built by an earlier call, and returns the response body.
	 */
	public InputStream execute (SoapRequest request) {
		return invokeCacheableGet (request);
	}
	
}
