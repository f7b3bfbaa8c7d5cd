/*
 * Lookup text view for a soft-reference question. When the user picks an entry, it clears the
 * error state and stores the selected key as the question's value.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.Context;
import android.widget.LinearLayout;

import talverix.android.apps.widget.LookupTextView;

import java.sql.SQLException;

final class SoftRefSelectionWidget extends LookupTextView {
    final Question question;

    SoftRefSelectionWidget(Context ctx, String dbms, String list, String query, String columnKey, Question question) throws SQLException {
        super(ctx, dbms, list, query, columnKey);
        this.question = question;
    }

    @Override
    public void valueSelected(String key) {
        // The question is marked valid and the error is cleared before the value is set, so the
        // new value is stored against a question already in its valid state.
        question.setValid(true);
        // The question's widget view must be a LinearLayout whose first child is a LookupTextView,
        // or the casts throw.
        LinearLayout compound = (LinearLayout) question.getUIWidget().view;
        LookupTextView actionButton = (LookupTextView) compound.getChildAt(0);
        actionButton.setError(null);
        question.setValue(key);
    }
}
