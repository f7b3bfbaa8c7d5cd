/*
 * On a long press, makes the list's barcode field the activity's scan target and then starts a
 * scan for EAN-13 codes. The target is set first so the scanned value has a field to land in.
 * Returning true consumes the press.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.util.BarcodeLauncher;

class BarcodeLongClickListener implements View.OnLongClickListener {
    final BarcodeEditText barcodeInput;
    final CalendarView calendarView;

    BarcodeLongClickListener( CalendarView calendarView, BarcodeEditText barcodeEditText) {
        this.calendarView = calendarView;
        this.barcodeInput = barcodeEditText;
    }

    @Override
    public boolean onLongClick(View view) {
        calendarView.context.setBarcodeField(barcodeInput);
        BarcodeLauncher.startScan(calendarView.context, 2, "BARCODE.EAN_13");
        return true;
    }
}
