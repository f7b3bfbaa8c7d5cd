/*
 * Confirms a multichoice dialog: whether the activity's selectedTags holds anything decides which
 * operation code the activity starts.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Listener to confirm the multichoice item selection
 */
class ConfirmSelectionClickListener implements DialogInterface.OnClickListener {

	final SOAPAPPDiskToolActivity activity;

	ConfirmSelectionClickListener( SOAPAPPDiskToolActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, int id) {
		// An empty selection starts operation 0 instead of 6, so confirming with nothing ticked
		// still starts an operation.
		if ( activity.selectedTags.size() > 0 ) {
			activity.startOperation( 6 );
		} else {
			activity.startOperation( 0 );
		}
	}
}
