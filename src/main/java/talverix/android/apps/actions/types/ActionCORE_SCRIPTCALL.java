/*
 * Service-side action that expands placeholders in the raw action string and uses it as the
 * selection of a query on Constants.REMOTE_CALL. Running the query is the call itself, and the
 * returned cursor is closed without being read.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.R;

public class ActionCORE_SCRIPTCALL extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_free;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		final String callCondition = expandPlaceholders(serviceContext, getAction());
		final Cursor cursor = serviceContext.getContentResolver().query(Constants.REMOTE_CALL, null, callCondition, null, null);
		// A content resolver query can return null, so closing is guarded.
		if (cursor != null)
			{
			cursor.close();
			}
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
