/*
 * Moves the result set to the clicked time period and closes the period list. The zero-based
 * position becomes a one-based offset, so the first item sets offset 1, and the current time group
 * is passed back unchanged; any exception is shown and the dialog is still cancelled.
 */
package talverix.android.trends.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

final class TimeSeriesSelectListener
	implements DialogInterface.OnClickListener
	{
		final ExtendedResultSet es;
	final 		Activity owner;
		TimeSeriesSelectListener(ExtendedResultSet resultSet, Activity owner)
			{
			es = resultSet;
			this.owner = owner;
			}
		@Override
		public void onClick(DialogInterface dialog, int item) 
			{
			try {
				es.setTimeOffset(item + 1, es.getTimeGroup());
				} 
			catch (Exception e) {
				LogUtils2.showError(owner, "showSelectTimeSeries", e, false);
				}
			dialog.cancel();
			}
	}
