/*
 * Thread body that takes $-separated tokens from the GpsObserver's piped scanner and passes those
 * starting with GP to its NMEA parser, until input ends or stopped is set.
 */
package talverix.android.hardware.bluetooth.observer;

class GpsLineReader implements Runnable {

    final GpsObserver observer;

    GpsLineReader(GpsObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        while(observer.scanner.hasNext() && !observer.stopped) {
            String measures = observer.scanner.next();
            if(measures.startsWith("GP")) {
                observer.gpsClient.parseNmeaSentence(measures);
            }
        }
    }
}
