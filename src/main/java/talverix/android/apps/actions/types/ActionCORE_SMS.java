/*
 * Sends an SMS to the number in the first path segment of the action URI, with the body query
 * parameter as its text. When the background parameter is "1", it runs in a service through
 * SmsManager and reports sending to ActionSMSSentReceiver. Otherwise it needs an activity and
 * opens a chooser for a messaging view intent with request code 5.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.telephony.SmsManager;

import talverix.android.apps.R;
import talverix.android.apps.actions.receiver.ActionSMSSentReceiver;
import talverix.android.font.StringUtils;

public class ActionCORE_SMS extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		// A missing, blank or any other value of background makes the action interactive.
		return !"1".equals(StringUtils.nullIfBlank(getActionUri().getQueryParameter("background")));
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_sms;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		final String phoneNr = getTargetValue();
		final String msgBody = getActionUri().getQueryParameter("body");
		// The same component intent with request code 0 yields the same PendingIntent for every
		// send.
		final PendingIntent sent = PendingIntent.getBroadcast(serviceContext, 0, new Intent(serviceContext, ActionSMSSentReceiver.class), 0);
		SmsManager.getDefault().sendTextMessage(phoneNr, null, msgBody, sent, null);
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("address", getTargetValue());
		intent.putExtra("sms_body", getActionUri().getQueryParameter("body"));
		ctx.startActivityForResult(Intent.createChooser(intent, "Send sms..."), 5);
		}
	}
