/*
 * Keeps the port in step with the secure-connection checkbox: checking it sets the port field to
 * "443" and unchecking sets "80", overwriting any port typed before.
 */
package talverix.android.activity.connections;

import android.widget.CompoundButton;

import talverix.android.util.form.NumberField;

class ProtocolCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ConnectionEditor editor;
    final NumberField portField;
    ProtocolCheckListener(ConnectionEditor editor, NumberField portField) {
        this.editor = editor;
        this.portField = portField;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.portField.setValue(isChecked ? "443" : "80");
    }
}
