/*
 * Puts barcode broadcasts into its field, skipping them when focusedOnly is set and the field
 * lacks focus. Null data is ignored.
 */
package talverix.android.apps.hardware.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanReceiver extends BroadcastReceiver{
    final boolean focusedOnly;
    final BarcodeEditText owner;

    ScanReceiver(BarcodeEditText owner, boolean focusedOnly) {
        this.owner = owner;
        this.focusedOnly = focusedOnly;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!this.focusedOnly || owner.isFocused()) {
            String tagCode = intent.getStringExtra("EXTRA_DATA_READ");
            if (tagCode != null) {
                // Example: " 123 " trims to 123, which setTextFromBarCode writes as 123 followed
                // by a newline.
                tagCode = tagCode.trim();
                owner.setTextFromBarCode(tagCode);
            }
        }
    }
}
