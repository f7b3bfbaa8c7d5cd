/*
 * Click handler for a column header that asks the hosting RenderResultSetActivity to sort by that
 * column. The column is stored 0-indexed and passed 1-indexed to both the sortable check and
 * sortByColumn, so column 2 sorts result-set column 3.
 */
package talverix.android.olap.view;

import android.view.View;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

/**
 * Sorts clicked column.
 * 
 */
class SortClickListener implements View.OnClickListener
{
    
    final ResultSetAdapter adapter;
    final int column;

    /**
     * @param p_adapter
     * @param p_column 0-indexed column
     */
    SortClickListener( ResultSetAdapter p_adapter, int p_column )
    {
        adapter = p_adapter;
        column = p_column;
    }

    
    /**
     * {@inheritDoc}
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick( View p_v )
    {
        LogUtils2.logDebug(this, "onClick", "sort column view="+p_v);
        try
        {
            // The else belongs to the inner if, so "can not be sorted" is logged only for a
            // RenderResultSetActivity; other activities ignore the click.
            if (adapter.m_Activity instanceof RenderResultSetActivity )
                if (adapter.m_resultSet.isColumnSortable(column+1))
                    ((RenderResultSetActivity)adapter.m_Activity).sortByColumn(column+1);
                else
                    LogUtils2.logDebug(this, "onClick", "column can not be sorted");
        } catch (Exception ex)
        {
            LogUtils2.log("E", this, "onClick", "error", ex);
        }
    }

}
