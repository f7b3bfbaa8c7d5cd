/*
 * Progress dialog that cancels its controller's process when the dialog stops, so closing it by
 * back or dismissal interrupts the worker.
 */
package talverix.android.activity;

import android.app.ProgressDialog;
import android.content.Context;

class DismissDialog extends ProgressDialog {

    final ProgressController controller;

    DismissDialog(ProgressController controller, Context context) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.cancelProcess("Dialog closed");
    }
}
