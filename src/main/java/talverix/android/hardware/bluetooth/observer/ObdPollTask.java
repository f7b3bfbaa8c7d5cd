/*
 * Sends six value requests on each run, plus the VIN request while vin is null. Each goes through
 * sendCommand, so a run takes at least six pauses. The answers come back through onData and are
 * handled by ObdResponseReader.
 */
package talverix.android.hardware.bluetooth.observer;

import talverix.android.hardware.values.FuelLevelValue;
import talverix.android.hardware.values.FuelRateValue;
import talverix.android.hardware.values.MafValue;
import talverix.android.hardware.values.RpmValue;
import talverix.android.hardware.values.SpeedValue;
import talverix.android.hardware.values.ThrottleValue;
import talverix.android.hardware.values.VinValue;

/**
 * Asks the adapter for each polled OBD value; the VIN only until it is known.
 */
class ObdPollTask implements Runnable {

    final ObdObserver observer;

    ObdPollTask(ObdObserver obdObserver) {
        this.observer = obdObserver;
    }

    @Override
    public void run() {
        // ObdResponseReader sets vin when it parses a VIN answer, and that stops these requests.
        if(observer.vin == null) observer.sendCommand(VinValue.getPid());
        observer.sendCommand(RpmValue.getPid());
        observer.sendCommand(SpeedValue.getPid());
        observer.sendCommand(FuelLevelValue.getPid());
        observer.sendCommand(FuelRateValue.getPid());
        observer.sendCommand(ThrottleValue.getPid());
        observer.sendCommand(MafValue.getPid());
    }

}
