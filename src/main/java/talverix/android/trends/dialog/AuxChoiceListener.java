/*
 * Stores the polynomial degree clicked in the degree list under "trends_fitting_aux"; the offset
 * of 2 turns list position 0 ("2") into degree 2 and position 4 ("6") into 6.
 */
package talverix.android.trends.dialog;

import android.content.DialogInterface;
import android.util.Log;

import talverix.android.jdbc.data.ExtendedResultSet;

final class AuxChoiceListener
	implements android.content.DialogInterface.OnClickListener
	{
		final ExtendedResultSet es;
		AuxChoiceListener(ExtendedResultSet es)
			{
			this.es = es;
			}
		@Override
		public void onClick(DialogInterface dialog, int item) 
			{
			Log.d("TRENDS", "item  = " + item);
			es.setAttribute("trends_fitting_aux", item+2);					
			}
		}
