/*
 * Click handler for one row in the list of leftover pie entries. It re-sorts the activity's cursor
 * on the value column, moves to the matching row and opens a linked view of it in a result-set
 * screen.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.util.DialogHelper;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

/**
 * table listener
 */
class OtherItemClickListener implements View.OnClickListener {

    final RenderChannelPieViewActivity.PieFragment.OtherItemsAdapter owner;

    final int index;

    OtherItemClickListener(final RenderChannelPieViewActivity.PieFragment.OtherItemsAdapter adapter, final int idx) {
        owner = adapter;
        index = idx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        try {
            DialogHelper.showRenderingToast(owner.tab.activity);
            final ColumnMetadata meta = owner.tab.activity.pieCursors[owner.tab.position].getMetaInfo();
            owner.tab.activity.cursor.setColumnSortOrder(
                    meta.getColumnName(RenderChannelPieViewActivity.valueColumn), false);
            // The first sliceColors.length rows are drawn as slices, so list index 0 follows them,
            // and the +1 gives a one-based row: with 5 slice colors, index 2 goes to row 8.
            owner.tab.activity.cursor.absolute(owner.tab.sliceColors.length + index + 1);
            RenderResultSetActivityOfResultSet.launch(owner.tab.activity,
                    owner.tab.activity.cursor.createLinkedView(), owner.tab.activity.title);
        } catch (SQLException exception) {
            // SQL failures are shown to the user instead of escaping the click handler.
            LogUtils2.showError(owner.tab.activity, "listOtherAdapter", exception, false);
        }
    }
}
