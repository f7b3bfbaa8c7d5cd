package talverix.android.activity.printers.settings;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the port field in step with the protocol spinner: picking another protocol overwrites any
 * port typed or bound earlier, while the bound protocol keeps the bound port.
 */
class ProtocolSelectionListener implements AdapterView.OnItemSelectedListener {
    final WifiPrinterView owner;

    ProtocolSelectionListener(final WifiPrinterView wifiPrinterView) {
        super();
        this.owner = wifiPrinterView;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        if (i == owner.protocol)
            return;
        owner.protocol = i;
        // Index 0 is LPR, which uses the standard LPD port 515. Any other index means direct
        // printing on 9100.
        int port = (i == 0) ? 515 : 9100;
        owner.portField.setText(String.valueOf(port));
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }
}
