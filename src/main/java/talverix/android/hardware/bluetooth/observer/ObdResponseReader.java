/*
 * Runs on the ObdObserver's executor and turns the adapter's byte stream from the pipe into
 * database rows. Bytes gather until the '>' prompt ends a response, and the text is then parsed
 * with ObdParser. VIN and fuel-type answers update the observer's cached vehicle fields. Each
 * recognised measure is written to core_vehicle_obd_telemetry together with the user code and a
 * time stamp.
 */
package talverix.android.hardware.bluetooth.observer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import talverix.android.hardware.parsers.ObdParser;
import talverix.android.hardware.values.FuelTypeValue;
import talverix.android.hardware.values.ObdValue;
import talverix.android.hardware.values.VinValue;

import java.io.IOException;
import java.util.Calendar;

/**
 * Lee entrada de bluetooth OBD.
 */
class ObdResponseReader implements Runnable {

    final ObdObserver observer;

    ObdResponseReader(ObdObserver obdObserver) {
        this.observer = obdObserver;
    }

    @Override
    public void run() {
        try {
            // The user code is read once at start, so every row this reader writes carries that
            // code.
            final String userCode = observer.app.getConnection().getUserCode();
            // Reused for every row without clearing, so a column one measure puts stays in later
            // inserts unless a later measure writes it again.
            final ContentValues values = new ContentValues();

            StringBuilder rawData = new StringBuilder(32);
            char ch;
            while (true) {
                int b = observer.pipeIn.read();
                // -1 means the writing side of the pipe was closed, as onClosed does, and ends the
                // thread.
                if (b == -1) {
                    break;
                }
                ch = (char) b;
                // Line breaks are dropped, so a multi-line answer reaches the parser as one joined
                // string.
                if (ch == '\r' || ch == '\n') {
                    continue;
                }
                if (ch != '>') { // read until '>' arrives
                    rawData.append(ch);
                } else {
                    String cmdData = rawData.toString().trim();
                    // The check is on the untrimmed text, so a response of only whitespace still
                    // reaches the parser as an empty string.
                    if (rawData.length() > 0) {
                        try {
                            ObdValue measure = ObdParser.parse(cmdData);
                            if (observer.debug) {
                                System.out.println("rawData = [" + cmdData + "], measure =[" + measure + "]");
                            }
                            if(measure != null) {
                                if (measure instanceof VinValue) {
                                    observer.vin = (String) measure.getValue();
                                }
                                else if (measure instanceof FuelTypeValue) {
                                    observer.fuelType = (Integer) measure.getValue();
                                }

                                final Calendar millis = Calendar.getInstance();
                                // Sets the time stamp to the start of its second, e.g. a reading
                                // taken 730 ms into a second gets that second's start.
                                millis.set(Calendar.MILLISECOND, 0);

                                values.put("user_code", userCode);
                                values.put("measure_time", millis.getTimeInMillis());
                                values.put("vehicle_fuel_type", observer.fuelType);
                                if (observer.vin != null) {
                                    values.put("vehicle_vin", observer.vin);
                                }
                                measure.writeTo(values);
                                observer.app.getSecondaryDatabase().insertWithOnConflict("core_vehicle_obd_telemetry", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                            }
                            else {
                                if(observer.debug) {
                                    System.err.println("COMMAND [" + cmdData + "] not implemented");
                                }
                            }

                        } catch (Exception e) {
                            // A failure while parsing or inserting is printed and skipped, so one
                            // bad answer does not stop the reader.
                            e.printStackTrace();
                        }
                    }
                    rawData.setLength(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
