/*
 * Opens a grouped rendering of a row when clicked. It first shows a rendering toast. It then asks
 * the owner's result set for an in-memory grouped view built from the stored row index and
 * launches the rendering activity with that view and an empty string.
 */
package talverix.android.form.view;

import android.view.View;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.util.DialogHelper;

import java.sql.SQLException;

class RenderResultSetClickListener implements View.OnClickListener {


    final AbstractResultRowView owner;

    final int rowIndex;

    RenderResultSetClickListener(
        AbstractResultRowView owner, 
        int rowIndex)
    {
        super();
        this.owner = owner;
        this.rowIndex = rowIndex;
    }

    @Override
    public void onClick(View v) {
        LogUtils2.logDebug(this, "onClick", " view=" + v);
        try {
            DialogHelper.showRenderingToast(owner.activity);

            LogUtils2.logDebug(this, "onClick", "Starting RenderResultSetActivity to splitOfDataBars");
            // If building the grouped view throws SQLException, the error is only logged and no
            // activity starts, though the toast has already appeared.
            final DBMemoryResultSet groupedResult 
                = owner.resultSet.buildGroupedView(rowIndex);
            RenderResultSetActivityOfResultSet.launch(owner.activity, groupedResult, "");
        } catch (SQLException e) {
            LogUtils2.log("E", this, "onClick", "error", e);
        }        
    }
}
