/*
 * Feeds the bytes from an external Bluetooth GPS into the app's GPS tracking service. onData
 * writes them as text into a pipe. On the first non-empty chunk it starts a GpsLineReader thread,
 * which splits the stream on '$' and hands the sentences to the service's NMEA parser. The
 * constructor switches the service to external GPS, and onClosed sets stopped and closes the
 * writer so the reader loop ends.
 */
package talverix.android.hardware.bluetooth.observer;

import android.content.Context;

import talverix.android.mainApplication;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.service.gps.NmeaParser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.Scanner;

public class GpsObserver extends BluetoothObserver {

    private Thread readerThread = null;
    private BufferedWriter writer;
    Scanner scanner;
    NmeaParser gpsClient;
    boolean stopped;

    public GpsObserver(Context context) {
        mainApplication app = (mainApplication) context.getApplicationContext();
        GpsTrackingService service = app.getCoreService().getGpsService();
        service.setExternalGps(true);
        this.gpsClient = service.getParser();
        this.stopped = false;
        try {
            PipedWriter pWriter = new PipedWriter();
            writer = new BufferedWriter(pWriter);
            // The reader buffers up to 2048 chars; if the reader thread falls behind, writes in
            // onData block until space frees up.
            PipedReader reader = new PipedReader(pWriter, 2048);
            scanner = new Scanner(reader);
            // Splitting on '$' removes the leading '$' from each sentence, which is why
            // GpsLineReader tests for the GP prefix.
            scanner.useDelimiter("\\$");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClosed() {
        try {
            // Closing the writer ends the pipe's input, so the reader's hasNext returns false. The
            // scanner is left to the reader thread: closed from here, its next hasNext throws.
            stopped = true;
            if(writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startReader() {
        readerThread = new Thread(new GpsLineReader(this));
        readerThread.start();
    }

    @Override
    public void onData(byte[] buffer, int n) {
        if(buffer != null && buffer.length > 0) {
            if (readerThread == null) {
                startReader();
            }
            try {
                writer.write(new String(buffer, 0, n));
                writer.flush();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
