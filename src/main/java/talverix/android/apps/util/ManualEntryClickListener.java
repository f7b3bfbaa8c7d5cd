/*
 * Handles the dialog's no button by showing a long toast saying the barcode reader is off and the
 * code must be typed in; nothing else changes.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

final class ManualEntryClickListener implements DialogInterface.OnClickListener {
    
    final Activity activity;
    
    ManualEntryClickListener(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Toast.makeText(activity.getApplicationContext(), "Barcode reader disabled, manual entry required", Toast.LENGTH_LONG).show();
    }
}
