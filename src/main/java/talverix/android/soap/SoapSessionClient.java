package talverix.android.soap;

import talverix.android.mainApplication;
import talverix.android.progress.ProgressListener;

public class SoapSessionClient extends SoapInvoker {
	
	public SoapSessionClient (mainApplication application, ProgressListener parentTask) {
		super (application, parentTask);
	}
	
}
