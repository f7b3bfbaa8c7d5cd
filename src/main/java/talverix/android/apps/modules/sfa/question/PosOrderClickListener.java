/*
 * Opens the POS order screen for a question. When the question has a number from getTicketNumber,
 * the screen opens only if a matching database row exists.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.SQLBean;

final class PosOrderClickListener implements View.OnClickListener {
    private final Question question;
    private final Intent intent;
    private final SurveyActivity activity;

    PosOrderClickListener(Question question, Intent intent, SurveyActivity activity) {
        this.question = question;
        this.intent = intent;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // The bean is built from the close and number-match table constants and queried below
            // using the terminal id, the series and the number.
            SQLBean bean = new SQLBean(Constants.TABLE_TICKETH_CLOSE,
                                       Constants.TABLE_TICKET_NUMBER_MATCH);
            boolean allow = true;
            // Questions with no number skip the lookup, and allow stays true.
            if (question.getTicketNumber() != null) {
            	// The key values are the configured terminal_id, the series, and the number
            	// converted to a string. A failed select blocks the order.
            	if (bean.select(new String[] { POSConfig.getString("terminal_id"),
                        question.getTicketSerie(),
                        String.valueOf(question.getTicketNumber()) }, false)) {
            		allow = true;
            	}
            	else
            		allow = false;
            }
            if (allow) {
                // Number and series are passed as the extras "numero" and "serie"; the number may
                // be null here.
                intent.putExtra("numero", question.getTicketNumber());
                intent.putExtra("serie", question.getTicketSerie());
                activity.startPOSOrder(intent);
            } else
                Toast.makeText(activity.getApplicationContext(),
                               "Document Uploaded!!! ",
                               Toast.LENGTH_LONG).show();
        }
        catch (Exception e1) {
            // Any failure in the lookup or the launch is shown in an error dialog.
            LogUtils.showErrorDialog(activity, "__getPOSOrderWidget", e1, false);
        }
    }
}
