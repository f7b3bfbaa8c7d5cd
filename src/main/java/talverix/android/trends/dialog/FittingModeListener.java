/*
 * Stores the fitting mode as soon as a list item is clicked and, for the two modes that need an
 * extra value, opens a second dialog above the mode list.
 */
package talverix.android.trends.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.jdbc.data.ExtendedResultSet;

final class FittingModeListener
	implements android.content.DialogInterface.OnClickListener
	{
		final ExtendedResultSet es;
		final Activity owner;
		FittingModeListener(ExtendedResultSet resultSet, Activity owner)
			{
			es = resultSet;
			this.owner = owner;
			}
		@Override
		public void onClick(DialogInterface dialog, int item) 
			{
			int mode = -1;
			// Positions 1 to 4 store their own index, while position 0 ("None") and any other
			// position store -1; showFittingModePicker relies on this to preselect the stored
			// mode.
			switch( item )
				{
				case 0:
					mode = -1; // none
					break;
				case 1:
					mode = 1;
					break;
				case 2:
					mode = 2;
					break;
				case 3:
					mode = 3;
					break;
				case 4:
					mode = 4;
					break;
				}
			es.setAttribute("trends_fitting_mode", mode);
			if ( mode == 2 )
				{// show degree picker
				TrendsMenus.showDegreePicker(owner, es);
				}
			else if ( mode == 4 )
				{
				TrendsMenus.showAuxInputDialog(owner, es);
				}
			}
		}
