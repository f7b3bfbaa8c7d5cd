package talverix.android.blobview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * Opens the tapped view's text as a link in whichever app handles ACTION_VIEW for it.
 */
class HttpClickListener implements View.OnClickListener
{
	final SqlTypeTextView owner;
	HttpClickListener(SqlTypeTextView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try
		{
			String link = ((SqlTypeTextView) v).getText().toString();
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK starts the viewer in its own task.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setData(Uri.parse("http://" + link));
			owner.activity.startActivity(myIntent);
		}
		catch (Exception ex)
		{
			// Errors, including no matching app, become a toast.
			LogUtils2.showToast(owner.activity, "http: " + ex);
		}
	}
}
