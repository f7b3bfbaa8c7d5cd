/*
 * Needs an activity: opens an object form through IntentFactory.openObjForm with request code 2.
 * It uses the first path segment as the object code, the dbms query parameter as the package, and
 * the cond parameter with its placeholders expanded as the condition.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.net.Uri;

import talverix.android.apps.R;
import talverix.android.apps.IntentFactory;
import talverix.android.font.StringUtils;

public class ActionCORE_OBJREPORT extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return true;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_report;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		final Uri action = getActionUri();
		final String obj_code = getTargetValue();
		final String dbmsPackage = action.getQueryParameter("dbms");
		// A blank cond becomes null, which expandPlaceholders returns unchanged.
		String cond = expandPlaceholders(ctx, StringUtils.nullIfBlank(action.getQueryParameter("cond")));
		IntentFactory.openObjForm(ctx, 2, dbmsPackage, obj_code, cond, null);
		}
	}
