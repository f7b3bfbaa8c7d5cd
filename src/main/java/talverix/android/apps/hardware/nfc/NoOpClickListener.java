/*
 * Dialog button handler with an empty body, so a press only triggers the dialog's own dismissal.
 */
package talverix.android.apps.hardware.nfc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class NoOpClickListener implements OnClickListener {
	final TagWriterActivity.WriteTagTask owner;
	NoOpClickListener(TagWriterActivity.WriteTagTask o) {
		owner= o;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
