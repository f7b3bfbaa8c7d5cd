/*
 * Handles OK on the fitting mode dialog by sending a "TimeSeries.fittingChanged" notice; the mode
 * and extra value were already stored by the item and input listeners, so this only signals the
 * change, showing any SQLException through the owning activity.
 */
package talverix.android.trends.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

final class FittingChangedListener
	implements android.content.DialogInterface.OnClickListener
	{
		final ExtendedResultSet es;
		final Activity owner;
		FittingChangedListener(ExtendedResultSet es, Activity owner)
			{
			this.es = es;
			this.owner = owner;
			}
		@Override
		public void onClick(DialogInterface dialogInterface, int i)
			{
			try {
				es.notifyChange("TimeSeries.fittingChanged");
				} catch (SQLException e) {
				LogUtils2.showError(owner, "Error in fittingChanged", e);
				}
			}
	}
