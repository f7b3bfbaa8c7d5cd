/*
 * Lists the device types a Bluetooth connection can be set to, each with an integer code, and maps
 * each type to the observer that handles its data. The extended entries have negative codes and
 * the major classes have non-negative ones, so the two kinds cannot clash and fromCode can find
 * either. toItems builds spinner options from the same names and codes.
 */
package talverix.android.hardware.bluetooth.observer;

import android.content.Context;

import talverix.android.util.form.SpinnerField.IntegerOption;

public enum DeviceClass {

    /*     EXTENDED CATEGORIES    */
    GPS(-100), SCANNER(-101), OBD(-102), TEST_TO_FILE(-103),

    /*     MAJOR CATEGORIES    */
    UNCATEGORIZED(0x1F00),    // 7936

    COMPUTER(0x0100),   // 256
    MISC(0x0000),       // 0
    PHONE(0x0200),      // 512
    NETWORKING(0x0300), // 768
    AUDIO_VIDEO(0x0400),// 1024
    PERIPHERAL(0x0500), // 1280
    IMAGING(0x0600),    // 1536
    WEARABLE(0x0700),   // 1792
    TOY(0x0800),        // 2048
    HEALTH(0x0900); 	// 2304

    private final int code;

    DeviceClass(int aCode){
        this.code = aCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Searches values() in order and returns null when no constant has the code, e.g.
     * fromCode(-104), so callers must check the result.
     */
    public static DeviceClass fromCode(int code) {
        DeviceClass btClass = null;
        for (DeviceClass btClassEnum : DeviceClass.values()) {
            if (btClassEnum.code == code) {
                btClass = btClassEnum;
                break;
            }
        }
        return btClass;
    }

    /**
     * Options keep the order of values(), so an option's index equals its constant's ordinal.
     */
    public static IntegerOption[] toItems() {
        IntegerOption[] items = new IntegerOption[DeviceClass.values().length];
        int i=0;
        for (DeviceClass btClass : DeviceClass.values()) {
            items[i] = new IntegerOption(btClass.name(), btClass.getCode());
            i++;
        }
        return items;
    }

    public BluetoothObserver createObserver(Context context) {
        System.err.println(" getBtObserver = " + this);
        BluetoothObserver observer;
        switch (this) {
            case GPS:
                System.err.println(" RETURN GPSBluetoothObserver");
                observer = new GpsObserver(context);
                break;
            case SCANNER:
                System.err.println(" RETURN ScannerBluetoothObserver");
                observer = new ScannerObserver(context);
                break;
            case OBD:
                System.err.println(" RETURN Obd2BluetoothObserver");
                observer = new ObdObserver(context);
                break;
            case TEST_TO_FILE:
                observer = new FileDumpObserver(context);
                break;
            // Every major category, including MISC and UNCATEGORIZED, gets a barcode
            // ScannerObserver.
            default:
                System.err.println(" RETURN NULL ScannerBluetoothObserver");
                observer = new ScannerObserver(context);
        }
        return observer;
    }

}
