package talverix.android.activity.soap;

import android.view.View;

import talverix.android.barcode.BarcodeScanner;
import talverix.android.soap.parsers.objects.query.QueryColumn;

/**
 * Listener for focus on editText
 */
class ObjectFocusListener implements View.OnFocusChangeListener {
    
    /**
     * {@link SOAPOBJFormActivity} aware of this {@link View.OnFocusChangeListener}
     */
    final SOAPOBJFormActivity activity;

    /**
     * Element of the holder view
     */
    final QueryColumn column;

    /**
     * Constructor
     * 
     * @param activity {@link SOAPOBJFormActivity} holding the form
     * @param col {@link QueryColumn} of the holder view
     */
    ObjectFocusListener(SOAPOBJFormActivity activity,QueryColumn col) {
        this.activity = activity;
        column = col;
    }

    /**
     * Run the listener 
     * 
     * @param view {@link android.view.View}
     * @param hasFocus set if the view has focus
     */
    @Override
    public void onFocusChange(android.view.View view,boolean hasFocus) {
        // Only gaining focus counts: the column name becomes barcodeTarget, and a scan starts at
        // once when the scanner is enabled.
        if (hasFocus) {
            activity.barcodeTarget = column.getName();
            if (BarcodeScanner.isEnabled()) {
                // Passes the same 4 as ElementFocusListener; only the target name and scan format
                // differ.
                BarcodeScanner.startScan(activity.activity,4,column.getInputType());
            }
        }
    }
}
