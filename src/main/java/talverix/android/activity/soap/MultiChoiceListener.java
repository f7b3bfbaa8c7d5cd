package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Listener to handle multichoice item selection
 */
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final SOAPAPPDiskToolActivity activity;

	MultiChoiceListener( SOAPAPPDiskToolActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if ( isChecked ) {
			activity.selectedTags.add( which );
		} else if ( activity.selectedTags.contains( which ) ) {
			// Integer.valueOf selects remove(Object), removing the value which, not the element at
			// index which.
			activity.selectedTags.remove( Integer.valueOf( which ) );
		}
	}

};
