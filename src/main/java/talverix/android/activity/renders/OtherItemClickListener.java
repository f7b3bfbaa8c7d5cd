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

    final RenderChannelPieViewActivity.PieTab.OtherAdapter owner;

    final int index;

    OtherItemClickListener(final RenderChannelPieViewActivity.PieTab.OtherAdapter adapter, final int idx) {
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
            final ColumnMetadata meta = owner.tab.activity.results[owner.tab.selected].getMetaInfo();
            // The activity's result set is sorted by the value column first, so positions follow
            // the value order.
            owner.tab.activity.resultSet.setColumnSortOrder(
                    meta.getColumnName(RenderChannelPieViewActivity.valueColumn), false);
            // The list starts after the slices and absolute is one-based, so item 0 with 4 slices
            // moves to row 5.
            owner.tab.activity.resultSet.absolute(owner.tab.pages.length + index + 1);
            RenderResultSetActivityOfResultSet.openResultSet(owner.tab.activity,
                    owner.tab.activity.resultSet.createLinkedView(), owner.tab.activity.query);
        } catch (SQLException exception) {
            LogUtils2.showError(owner.tab.activity, "listOtherAdapter", exception, false);
        }
    }
}
