/*
 * Handles the dialog's yes button by opening a market search for the ZXing scanner package through
 * an ACTION_VIEW intent. If no app handles market URIs, it shows a toast with the URI instead.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class MarketClickListener implements DialogInterface.OnClickListener {
    
    final Activity activity;
    
    MarketClickListener(Activity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } 
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), "No Intent to handle " + uri, Toast.LENGTH_LONG).show();
        }
    }
}
