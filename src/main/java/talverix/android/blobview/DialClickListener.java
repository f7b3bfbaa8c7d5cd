/*
 * Builds a tel: URI from the tapped view's text and starts a dial intent from the owner's
 * activity; any failure, such as no app handling the intent, is shown as a toast instead of being
 * thrown.
 */
package talverix.android.blobview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import talverix.android.log.LogUtils2;

/**
* Opens the dialer for the phone number shown in the tapped view
*/

class DialClickListener implements View.OnClickListener
{
	final SqlTypeTextView owner;
	DialClickListener(SqlTypeTextView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String phone = ((SqlTypeTextView) v).getText().toString();
		try
		{
			Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse ("tel:"+phone));
			owner.activity.startActivity(myIntent);
		}
		catch (Exception ex)
		{
			LogUtils2.showToast(owner.activity, "callto: " + ex);
		}
	}
}
