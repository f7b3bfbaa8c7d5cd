/*
 * Handles a tap on the pie. A selected index below sliceColors.length opens the matching row of
 * the activity's cursor in a result-set screen. Any higher index lists the rows that got no slice,
 * in a view that replaces the activity's content.
 */
package talverix.android.activity.renders;

import android.view.View;
import android.widget.ListView;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.util.DialogHelper;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

/**
 * drill down after one has clicked a piece
 */
class PieItemClickListener implements View.OnClickListener {

    final RenderChannelPieViewActivity.PieFragment owner;

    PieItemClickListener(final RenderChannelPieViewActivity.PieFragment pieTab) {
        owner = pieTab;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        try {
            final ExtendedResultSet result = owner.activity.pieCursors[owner.position];
            // Indexes below the number of slice colors are real slices; anything higher is the
            // grouped remainder.
            if (owner.selectedIndex < owner.sliceColors.length) {
                DialogHelper.showRenderingToast(owner.activity);
                final ColumnMetadata meta = result.getMetaInfo();
                owner.activity.cursor.setColumnSortOrder(
                        meta.getColumnName(RenderChannelPieViewActivity.valueColumn), false);
                // Positions the activity cursor on the row chosen by selectedIndex, so the linked
                // view handed to the new screen starts there.
                owner.activity.cursor.absolute(owner.selectedIndex);
                RenderResultSetActivityOfResultSet.launch(owner.activity,
                        owner.activity.cursor.createLinkedView(), owner.activity.title);
            } else {
                // Sorts the pie's own result set on the value column, then copies rows from
                // sliceColors.length up to the row count: with 6 colors and 20 rows, the range is
                // 6 to 20.
                result.setColumnSortOrder(RenderChannelPieViewActivity.valueColumn, false);
                final DBMemoryResultSet rows = result.getRowRange(owner.sliceColors.length,
                        result.getRowCount());
                // A new list is built on each tap and stored on the fragment.
                owner.listView = new ListView(owner.activity);
                // owner.new is required because OtherItemsAdapter is an inner class tied to this
                // fragment instance.
                final RenderChannelPieViewActivity.PieFragment.OtherItemsAdapter adapter = owner.new OtherItemsAdapter(rows);
                owner.listView.setAdapter(adapter);
                // Replaces the whole content view of the activity with the list, so the pie is no
                // longer shown.
                owner.activity.setContentView(owner.listView);
            }
        } catch (SQLException exception) {
            LogUtils2.showError(owner.activity, "RenderChannelPieViewActivity", exception, false);
        }
    }
}
