/*
 * Dialog button handler that opens a market search for the package com.google.zxing.client.android
 * through an ACTION_VIEW intent; if no installed app handles the market link, it shows a long
 * toast naming the URI instead.
 */
package talverix.android.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class OpenMarketListener implements DialogInterface.OnClickListener {

	final Activity activity;

	OpenMarketListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// Uses startActivity, not startActivityForResult, so nothing comes back to the
			// activity.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// No market app can handle the link
			Toast.makeText(activity.getApplicationContext(), "No Intent to handle " + uri, Toast.LENGTH_LONG).show();
		}
	}

}
