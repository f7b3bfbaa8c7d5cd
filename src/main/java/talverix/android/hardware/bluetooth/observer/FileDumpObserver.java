/*
 * Appends each raw Bluetooth chunk to bt_dump.dat, in a folder named after the app package on
 * external storage. The file is opened once in the constructor, without append, so it is truncated
 * each time, and onClosed closes it.
 */
package talverix.android.hardware.bluetooth.observer;

import android.content.Context;
import android.os.Environment;

import talverix.android.mainApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDumpObserver extends BluetoothObserver  {

    private OutputStream stream;
    private Context context;

    public FileDumpObserver(Context context) {
        this.context = context;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, mainApplication.getAppPackage());
        dir.mkdirs();
        File file = new File(dir, "bt_dump.dat");
        try {
            // If opening fails the stream stays null, and onData then only prints a notice and
            // drops the data.
            stream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(byte[] data, int len) {
        if(data != null && data.length > 0) {
            if(stream != null) {
                try {
                    stream.write(data, 0, len);
                    // Flushing after every write puts each chunk on disk at once instead of
                    // leaving it in the buffer until close.
                    stream.flush();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                System.err.println("FILE STREAM IS NULL");
            }
        }
    }

    @Override
    public void onClosed() {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
