package talverix.android.trends.dialog;

import android.content.DialogInterface;

/**
 * Does nothing on each click. The checked state is read from the dialog's list view when Ok is
 * pressed.
 */
final class CompareCheckListener
	implements android.content.DialogInterface.OnMultiChoiceClickListener
	{
		CompareCheckListener()
			{
			}
		/**
		 * This method will be invoked when an item in the dialog is
		 * clicked.
		 * 
		 * @param dialog
		 *            The dialog where the selection was made.
		 * @param which
		 *            The position of the item in the list that was clicked.
		 * @param isChecked
		 *            True if the click checked the item, else false.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) 
			{
			
			}
		}
