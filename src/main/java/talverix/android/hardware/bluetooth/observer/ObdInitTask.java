package talverix.android.hardware.bluetooth.observer;

import android.os.SystemClock;

import talverix.android.hardware.values.FuelTypeValue;
import talverix.android.hardware.values.VinValue;

/**
 * Runs once, 1 s after construction, and the sleeps give the adapter time to answer each command.
 */
class ObdInitTask implements Runnable {

    final ObdObserver observer;

    ObdInitTask(ObdObserver obdObserver) {
        this.observer = obdObserver;
    }

    @Override
    public void run() {
        // Configuramos el adaptador, enviando los comandos de iniciacion.

        // Reiniciar.
        observer.sendCommand("AT Z");
        // The reset comes first because it would undo any setting sent before it.
        SystemClock.sleep(1000);

        // Desactiva el eco
        observer.sendCommand("AT E0");
        SystemClock.sleep(1000);

        // Activa los saltos de linea en las respuestas.
        observer.sendCommand("AT L1");
        SystemClock.sleep(1000);

        // Selecciona el protocolo automaticamente
        observer.sendCommand("AT SP 0");
        SystemClock.sleep(1000);

        // Tiempo de espera entre comandos
        SystemClock.sleep(5000);

        // The replies to these set the observer's VIN and fuel type.
        observer.sendCommand(VinValue.getPid());
        SystemClock.sleep(1000);
        observer.sendCommand(FuelTypeValue.getPid());
        SystemClock.sleep(1000);

    }
}
