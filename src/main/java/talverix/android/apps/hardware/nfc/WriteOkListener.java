/*
 * Ok button for the write-result dialog. It passes the helper's stored path to the same callback
 * used for tags that are read.
 */
package talverix.android.apps.hardware.nfc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class WriteOkListener implements OnClickListener {
	
	final NfcHelper.TagWriteTask writeTask;
	WriteOkListener(NfcHelper.TagWriteTask w) {
		writeTask = w;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		writeTask.helper.callback.onTagRead(writeTask.helper.path);
	}
	
}
