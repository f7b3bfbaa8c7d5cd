/*
 * Watches the host field of a WifiPrinterView: once the field loses focus holding text, the host
 * label is recoloured, replacing the red that highlightErrors sets. If the field is left empty,
 * the current colour stays.
 */
package talverix.android.activity.printers.settings;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class HostFocusListener implements View.OnFocusChangeListener {
    final WifiPrinterView owner;

    HostFocusListener(final WifiPrinterView view) {
        super();
        this.owner = view;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (!hasFocus) {
            // check data validity
            EditText nameView = (EditText) view;
            String name = nameView.getText().toString();
            if (name.isEmpty()) return;
            owner.hostLabel.setTextColor(Color.parseColor("#FFFAFA"));
        }
    }
}
