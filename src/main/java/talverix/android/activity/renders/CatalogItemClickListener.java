/*
 * Opens a result-set view for the tapped catalog row. It moves the shared result set to that row,
 * builds a subset from it and launches RenderResultSetActivityOfResultSet with the catalog title.
 * SQL errors are logged, not shown to the user.
 */
package talverix.android.activity.renders;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

class CatalogItemClickListener implements AdapterView.OnItemClickListener {
    final RenderChannelCatalistActivity.ChannelPageFragment holder;
    final ExtendedResultSet resultSet;

    CatalogItemClickListener(RenderChannelCatalistActivity.ChannelPageFragment holder, ExtendedResultSet resultSet) {
        this.holder = holder;
        this.resultSet = resultSet;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // List positions start at 0 and result-set rows start at 1, so tapping position 0
            // selects row 1 before the subset is built.
            resultSet.absolute(position + 1);

            ExtendedResultSet view2 = resultSet.createSubset(true);
            RenderResultSetActivityOfResultSet.launch(holder.getActivity(), view2, RenderChannelCatalistActivity.title);
        } catch (SQLException e) {
            LogUtils2.log("E", holder.getActivity(), "onItemClick", "error", e);
        }
    }
}
