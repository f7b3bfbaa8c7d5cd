/*
 * Treats each incoming Bluetooth chunk as one barcode read: it decodes the first n bytes as a
 * string and broadcasts it in an intent under the EXTRA_DATA_READ extra.
 */
package talverix.android.hardware.bluetooth.observer;

import android.content.Context;
import android.content.Intent;

public class ScannerObserver extends BluetoothObserver {

    private Context context;

    public ScannerObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onData(byte[] buffer, int n) {
        if(buffer != null && buffer.length > 0) {
            String barcode = new String(buffer, 0, n);
            Intent intent = new Intent("talverix.android.hardware.barcode.DATA_READ").putExtra("EXTRA_DATA_READ", barcode);
            context.sendBroadcast(intent);
        }
    }
}
