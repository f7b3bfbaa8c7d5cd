package talverix.android.activity.soap;

import android.view.View;

import talverix.android.barcode.BarcodeScanner;
import talverix.android.soap.parsers.objects.query.QueryVar;

/**
 * Listener for focus on editText
 */
class ElementFocusListener implements View.OnFocusChangeListener {
    
    /**
     * {@link SOAPOBJFormActivity} aware of this {@link View.OnFocusChangeListener}
     */
    final SOAPOBJFormActivity activity;

    /**
     * Element of the holder view
     */
    final QueryVar element;

    /**
     * Constructor
     * 
     * @param activity {@link SOAPOBJFormActivity} holding the form
     * @param element {@link QueryVar} of the holder view
     */
    ElementFocusListener(SOAPOBJFormActivity activity,QueryVar element) {
        this.activity = activity;
        this.element = element;
    }

    /**
     * Run the listener 
     * 
     * @param view {@link android.view.View}
     * @param hasFocus set if the view has focus
     */
    @Override
    public void onFocusChange(android.view.View view,boolean hasFocus) {
        // Losing focus is ignored, so barcodeTarget keeps the last focused variable's name until
        // another field takes focus.
        if (hasFocus) {
            activity.barcodeTarget = element.getVariableName();
            if (BarcodeScanner.isEnabled()) {
                // Same 4 as ObjectFocusListener, so both field kinds start the scanner the same
                // way.
                BarcodeScanner.startScan(activity.activity,4,
                        element.getInputType());
            }
        }
    }
}
