package talverix.android.blobview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * Opens a mail app addressed to the mail address shown in the tapped view.
 */
class MailClickListener implements View.OnClickListener
{
	final SqlTypeTextView owner;
	MailClickListener(SqlTypeTextView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String address = ((SqlTypeTextView) v).getText().toString();
		try
		{
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
			owner.activity.startActivity(myIntent);
		}
		catch (Exception ex)
		{
			LogUtils2.showToast(owner.activity, "mailto: " + ex);
		}
	}
}
