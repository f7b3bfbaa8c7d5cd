/*
 * Handles a pick from a dialog list by putting the chosen string under the SEARCH key and
 * restarting the host fragment's tag loader with it.
 */
package talverix.android.apps.hardware.nfc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

class SearchClickListener implements OnClickListener {
	final TagListFragment host;
	final String[] options;
	
	SearchClickListener(TagListFragment host,String[] options) {
		this.host = host;
		this.options = options;
	}

	@Override
	public void onClick(DialogInterface dialog, int index) {
		String selection = options[index];

		Bundle args = new Bundle();
		args.putString("SEARCH", selection);
		host.restartTagLoader(args);
	}

}
