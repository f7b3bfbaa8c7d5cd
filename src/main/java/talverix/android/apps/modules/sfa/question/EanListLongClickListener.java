/*
 * Starts a barcode scan when the EAN field is long-pressed. It first records the field in the
 * activity so that the scan result can be routed back to it.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.util.BarcodeLauncher;

final class EanListLongClickListener implements View.OnLongClickListener {
    final SurveyActivity activity;
    final BarcodeEditText view;

    EanListLongClickListener(SurveyActivity activity, BarcodeEditText barEdit) {
        this.activity = activity;
        this.view = barEdit;
    }

    @Override
    public boolean onLongClick(View v) {
        // This must run before the scan starts, so the activity knows which field receives the
        // result returned under RESULT_DONE_BARCODE.
        activity.setIntentBarcode(view);
        BarcodeLauncher.startScan(activity, SurveyActivity.RESULT_DONE_BARCODE, "BARCODE.EAN_13");
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // on release.
        return true;
    }

}
