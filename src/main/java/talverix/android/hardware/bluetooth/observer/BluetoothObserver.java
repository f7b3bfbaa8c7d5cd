/*
 * Turns the Message objects an Observable passes to update into typed callbacks: update switches
 * on message.what and forwards a state, raw bytes, a decoded line, a device name or a toast text
 * to an empty hook that subclasses override. update never calls onClosed, so the owner of the
 * observer has to call it to release a subclass's resources.
 */
package talverix.android.hardware.bluetooth.observer;

import android.os.Message;

import talverix.android.hardware.bluetooth.BluetoothConnectionManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Observa los datos enviados por bluetooth
 */
public class BluetoothObserver implements Observer {

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object msg) {
        if(msg instanceof Message) {
            Message message  = (Message) msg;
            switch (message.what) {
                case BluetoothConnectionManager.MESSAGE_STATE_CHANGE: // state changed
                    int state = message.arg1;
                    onState(state);
                    break;

                case BluetoothConnectionManager.MESSAGE_READ: // raw data read
                    byte[] readBuf = (byte[]) message.obj;
                    // arg1 is the count of valid bytes and can be smaller than readBuf.length, so
                    // handlers must use it instead of the array length.
                    int n = message.arg1;
                    onData(readBuf, n);
                    break;

                case BluetoothConnectionManager.MESSAGE_READ_LINE: // line read
                    readBuf = (byte[]) message.obj;
                    String text = new String(readBuf);
                    onText(text);
                    break;

                case BluetoothConnectionManager.MESSAGE_DEVICE_NAME: // device name
                    // Both texts come from the message's Bundle, under the keys device_name and
                    // toast, and are null when the key is absent.
                    String deviceName = message.getData().getString("device_name");
                    onDeviceName(deviceName);
                    break;

                case BluetoothConnectionManager.MESSAGE_TOAST: // toast
                    String tstMessage = message.getData().getString("toast");
                    onToast(tstMessage);
                    break;
            }
        }
    }

    public void onState(int state) {}

    public void onText(String text) {}

    public void onData(byte[] buffer, int len) {}

    public void onDeviceName(String deviceName) {}

    public void onToast(String message) {}

    public void onClosed() {}

}
