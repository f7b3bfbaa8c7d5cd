/*
 * A tap on the field, while buffering is on, shows the cursor and detaches the watcher, so typed
 * text bypasses buffering until the watcher is re-armed.
 */
package talverix.android.apps.hardware.scanner;

import android.view.View;

class ClickHandler implements View.OnClickListener {

    final BarcodeEditText owner;

    ClickHandler(BarcodeEditText owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.delay > 0) {
            owner.setCursorVisible(true);
            owner.removeTextChangedListener(owner.watcher);
            owner.watching = false;
        }
    }
}
