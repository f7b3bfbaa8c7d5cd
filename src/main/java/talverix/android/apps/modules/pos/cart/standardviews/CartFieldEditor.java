package talverix.android.apps.modules.pos.cart.standardviews;

import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

/**
 * A copy of the cart line bean on one line (by rowid) for the field editor. The line bean's
 * column actions recompute the net amount and the totals; after the commit the cart list is
 * requeried.
 */
class CartFieldEditor extends SQLBean
{
    final StandardStyleCartAdapter adapter;
    final int rowId;
    final StandardStyleCartAdapter.FieldButtonEditorData data;

    CartFieldEditor(StandardStyleCartAdapter adapter, SQLBean bean, int rowId, StandardStyleCartAdapter.FieldButtonEditorData data) throws SQLException
    {
        super(bean, rowId);
        this.adapter = adapter;
        this.rowId = rowId;
        this.data = data;
    }

    @Override
    public void afterCommit() throws SQLException
    {
        adapter.refresh();
    }
}
