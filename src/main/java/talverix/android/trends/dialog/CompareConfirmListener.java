/*
 * Handles OK on the comparison dialog: checked list positions are turned into one-based row
 * numbers of the full label list and stored under "trends_compare_checked", then a
 * "TimeSeries.compareChanged" notice is sent. The notice goes out even when no checked positions
 * can be read, and a failing notice is shown to the user through the owning activity.
 */
package talverix.android.trends.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;
import java.util.ArrayList;

final class CompareConfirmListener
	implements android.content.DialogInterface.OnClickListener
	{
		final int count;
		final ArrayList list;
		final CharSequence[] items;
		final ExtendedResultSet es;
		final Activity owner;
		
		CompareConfirmListener(int len, ArrayList list, 
				CharSequence[] items, ExtendedResultSet es, Activity owner)
			{
			this.count = len;
			this.list = list;
			this.items = items;
			this.es = es;
			this.owner = owner;
			}
		@Override
		public void onClick(DialogInterface dialog, int i) 
			{
			AlertDialog aDialog = ((AlertDialog)dialog);
				    	
			SparseBooleanArray checkeds =
				    			aDialog.getListView().getCheckedItemPositions();
			    	
			if ( checkeds != null )
				    		{
							ArrayList attrArray = new ArrayList();
							for(int k=0; k<count ; k++)
				    			if ( checkeds.get(k) )
				    				{
				    				Log.d("TRENDS", "CHECKED = " + 
				    						(String)list.get(list.indexOf(items[k])) +
				    						"     ROW = " + list.indexOf(items[k]));
				    				// Items leave out the expanded row, so positions are mapped
				    				// back through the label text: with labels [A, B, C] and B
				    				// expanded, checking position 1 (C) stores 3. Equal labels all
				    				// map to the first match.
				    				attrArray.add(list.indexOf(items[k])+1);
				    				}
							es.setAttribute("trends_compare_checked", attrArray);
				    		}
				    	try {
				    		this.es.notifyChange("TimeSeries.compareChanged");
				    		} catch (SQLException e) {
				    			LogUtils2.showError(owner, "Error in compareChanged", e);
				    		}
			}
		}
