package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Listener to handle multichoice item selection
 */
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final SOAPAPPDiskToolActivity activity;
	final int[] itemCodes;

	MultiChoiceListener( SOAPAPPDiskToolActivity activity, int[] itemCodes ) {
		this.activity = activity;
		this.itemCodes = itemCodes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if ( isChecked ) {
			activity.selectedTags.add( itemCodes[which] );
		} else if ( activity.selectedTags.contains( itemCodes[which] ) ) {
			// Integer.valueOf selects remove(Object), removing the tag code, not the element at
			// that index.
			activity.selectedTags.remove( Integer.valueOf( itemCodes[which] ) );
		}
	}

};
