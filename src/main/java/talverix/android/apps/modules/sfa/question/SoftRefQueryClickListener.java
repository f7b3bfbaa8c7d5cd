/*
 * Launches a soft-reference lookup screen for a question and returns the result under
 * RESULT_DONE_SOFTREF. It uses a local SQLite render when the table exists on the device, and a
 * remote SOAP form otherwise.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.Intent;
import android.view.View;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.font.StringUtils;

final class SoftRefQueryClickListener implements View.OnClickListener {
    private final String dbms;
    private final String column;
    private final String tableName;
    private final SurveyActivity activity;
    private final Question question;

    SoftRefQueryClickListener(SurveyActivity activity, String tableName, String dbms, String column, Question question) {
        this.activity = activity;
        this.tableName = tableName;
        this.dbms = dbms;
        this.column = column;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        // In a read-only survey the click is ignored.
        if (activity.isEditable()) {
            try {
                Intent intent = null;
                // This check picks both the target activity and the extra name for the table:
                // "tabname" for local and "code" for remote.
                boolean isCommonTable = Constants.existsTable(activity.getContentResolver(), tableName);
                // use local system
                if (isCommonTable)
                    intent = new Intent("talverix.android.activity.renders.RenderResultSetActivityOfSQLITE");
                else {
                    // use remote fetch
                    intent = new Intent("talverix.android.activity.soap.SOAPOBJFormActivity");
                }

                // "coldest" names the column that supplies the result, and "type" tells the target
                // screen that this is a soft-reference request.
                intent.putExtra("dbms", dbms);
                intent.putExtra(isCommonTable ? "tabname" : "code", tableName);
                intent.putExtra("coldest", column);
                intent.putExtra("colorig", "dummy");
                intent.putExtra("type", "xml-softref");

                // A blank current value gives no condition, so the lookup opens unfiltered.
                String value = StringUtils.nullIfBlank(question.getValue());
                if (value != null) {
                    // quotes are doubled so the value stays a single SQL literal
                    intent.putExtra("cond", column + " = '" + value.replace("'", "''") + "'");
                }

                // The question is stored on the activity before the launch, so the result handler
                // knows which question to update.
                activity.setIntentQuestion(question);
                activity.startActivityForResult(intent, SurveyActivity.RESULT_DONE_SOFTREF);
            } catch (Exception e1) {
                // Errors in the table check or the launch are shown in a dialog, and nothing is
                // started.
                LogUtils.showErrorDialog(activity, "Error starting query", e1, false);
            }
        }
    }
}
