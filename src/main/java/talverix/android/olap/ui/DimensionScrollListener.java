/*
 * When the dimension list starts to scroll, collapses every row that shows its buttons and
 * redraws, so no row stays open while the list moves.
 */
package talverix.android.olap.ui;

import android.widget.AbsListView;

/**
 * Scrolling the dimension list folds any row that shows its buttons back to its label.
 */
class DimensionScrollListener implements AbsListView.OnScrollListener {
    final OlapSelectorFragment owner;
    DimensionScrollListener(OlapSelectorFragment _owner) {
        owner=_owner;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts on touch scrolls and flings alike, once as the state leaves idle; onScroll is left
        // empty.
        if (scrollState!=SCROLL_STATE_IDLE) {
            // Cast requires the expandable list adapter to be a DimensionAdapter, or a
            // ClassCastException is thrown.
            OlapSelectorFragment.DimensionAdapter adapter=(OlapSelectorFragment.DimensionAdapter)owner.dimensionView.getExpandableListAdapter();
            adapter.collapseAll();
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
