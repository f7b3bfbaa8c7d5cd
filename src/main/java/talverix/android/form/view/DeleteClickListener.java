/*
 * Click handler for a row's delete icon. It moves the result set to position column+1 and asks the
 * hosting RenderResultSetActivity to confirm the delete. ResultRowView passes its 0-indexed row as
 * column, so row 0 selects absolute(1).
 */
package talverix.android.form.view;

import android.view.View;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.log.LogUtils2;

/**
 * Sets the clicked row as modification cause
 * 
 */
class DeleteClickListener implements android.view.View.OnClickListener
{
    
    final ResultRowView rowView;
    final int column;

    DeleteClickListener( ResultRowView p_adapter, int p_column )
    {
        rowView = p_adapter;
        column = p_column;
    }

    
    /**
     * {@inheritDoc}
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick( View p_v )
    {
        LogUtils2.logDebug(this, "onClick", "delete view="+p_v);
        try
        {
            rowView.resultSet.absolute(column+1);
            ((RenderResultSetActivity)rowView.activity).confirmDelete();
        } catch (Exception ex)
        {
            // Errors from positioning or from the cast are logged only; the click does nothing
            // more.
            LogUtils2.log("E", this, "delete-onClick", "error", ex);
        }
    }

}
