/*
 * Starts a send-to intent with an smsto: URI built from the tapped view's text, so a messaging app
 * opens addressed to that number; failures are shown as a toast from the owner's activity.
 */
package talverix.android.blobview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import talverix.android.log.LogUtils2;

class SmsClickListener implements View.OnClickListener
{
	final SqlTypeTextView owner;
	SmsClickListener(SqlTypeTextView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String phone = ((SqlTypeTextView) v).getText().toString();
		try
		{
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse ("smsto:"+phone));
			owner.activity.startActivity(myIntent);
		}
		catch (Exception ex)
		{
			LogUtils2.showToast(owner.activity, "smsto: " + ex);
		}
	}
}
