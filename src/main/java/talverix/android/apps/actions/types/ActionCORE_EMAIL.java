/*
 * Needs an activity: opens a chooser for an email to the address in the first path segment of the
 * action URI, with request code 4. The subject and body come from the same-named query parameters,
 * and a missing parameter gives a null extra.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import talverix.android.apps.R;

public class ActionCORE_EMAIL extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return true;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_email;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		final Uri action = getActionUri();
		// Uri.fromParts puts the address into a mailto URI as its scheme-specific part, with no
		// fragment.
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getTargetValue(), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, action.getQueryParameter("subject"));
		intent.putExtra(Intent.EXTRA_TEXT, action.getQueryParameter("body"));

		ctx.startActivityForResult(Intent.createChooser(intent, "Send email..."), 4);
		}
	}
