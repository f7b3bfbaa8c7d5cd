package talverix.android.olap.view;

import android.text.Editable;
import android.text.TextWatcher;

import talverix.android.log.LogUtils2;

/**
 * Keeps the text typed in an editable header cell as the column's filter (its caption). In the
 * query-by-example row the result set is filtered again at once.
 */
class CellTextWatcher implements TextWatcher {
    final ResultSetAdapter adapter;
    final int column;
    final boolean forceFilters;

    CellTextWatcher(ResultSetAdapter adapter, int column, boolean forceFilters) {
        this.adapter = adapter;
        this.column = column;
        this.forceFilters = forceFilters;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            adapter.m_resultSet.setColumnFilter(column, s.toString(), forceFilters);
        } catch (Exception e) {
            LogUtils2.logError(this, "afterTextChanged", "filter on column " + column, e);
        }
    }
}
