/*
 * Drives an OBD-II adapter over the app's shared Bluetooth connection. The constructor connects an
 * internal byte pipe and schedules three tasks on a two-thread pool. ObdResponseReader reads the
 * pipe, ObdInitTask sends the setup commands after one second, and ObdPollTask requests values
 * every second starting at 25 seconds. onData pushes the adapter's bytes into the pipe, and
 * onClosed stops the tasks and closes the pipe.
 */
package talverix.android.hardware.bluetooth.observer;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import talverix.android.hardware.bluetooth.BluetoothConnectionManager;
import talverix.android.mainApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Observer for an OBD-II adapter: polls it with commands and stores the parsed responses.
 */
public class ObdObserver extends BluetoothObserver {

    private ScheduledExecutorService executor;

    private BluetoothConnectionManager connection;

    private final PipedOutputStream pipeOut = new PipedOutputStream();
    PipedInputStream pipeIn = new PipedInputStream();
    private OutputStream dumpStream;
    boolean debug = false;
    String vin = null;
    int fuelType = 0;
    mainApplication app;

    public ObdObserver(Context context) {
        this.app = (mainApplication) context.getApplicationContext();
        connection = app.getBluetoothHelper();
        // The blocking response reader keeps one thread for good, so the init and poll tasks share
        // the other thread and run one at a time.
        executor = Executors.newScheduledThreadPool(2);

        try {
            pipeOut.connect(pipeIn);
            if(debug) {
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard, mainApplication.getAppPackage());
                dir.mkdirs();
                File file = new File(dir, "obs.dat");
                dumpStream = new BufferedOutputStream(new FileOutputStream(file, false), 1024);
                dumpStream.write("***** START MEASURES ****".getBytes());
                dumpStream.flush();
            }

            executor.submit(new ObdResponseReader(this));
            // Configura comandos.
            executor.schedule(new ObdInitTask(this), 1, TimeUnit.SECONDS);
            // The 25-second delay leaves time for ObdInitTask, which sleeps for more than eleven
            // seconds. A poll run that outlasts its one-second period delays the next run instead
            // of overlapping it.
            executor.scheduleAtFixedRate(new ObdPollTask(this), 25, 1, TimeUnit.SECONDS);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(byte[] buffer, int n) {
        // Locking pipeOut stops chunks from concurrent onData calls from interleaving in the pipe.
        synchronized (pipeOut) {
            if(buffer != null && buffer.length > 0) {
                try {
                    pipeOut.write(buffer, 0, n);
                    pipeOut.flush();
                    if(debug) {
                        dumpStream.write(buffer, 0, n);
                        dumpStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClosed() {
        executor.shutdownNow();
        try {
            if(dumpStream != null) {
                dumpStream.flush();
                dumpStream.close();
            }
            if (pipeOut != null) {
                // Closing pipeOut marks the end of the pipe, so once the buffered bytes are read,
                // the reader's read returns -1 and its loop stops.
                pipeOut.close();
            }
            if (pipeIn != null) {
                pipeIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a carriage return as the command terminator, then sleeps 114 ms, so each call blocks
     * the calling task's thread for at least that long.
     */
    final void sendCommand(String command) {
        String cmd = command + "\r";
        connection.write(cmd.getBytes());
        SystemClock.sleep(114); // pause between adapter commands
    }

}
