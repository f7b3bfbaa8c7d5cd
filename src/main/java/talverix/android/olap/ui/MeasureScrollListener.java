/*
 * When the measure list starts to scroll, shows every measure's label again in place of its
 * buttons and redraws, folding any open row.
 */
package talverix.android.olap.ui;

import android.widget.AbsListView;

/**
 * Scrolling the measure list folds any row that shows its buttons back to its label.
 */
class MeasureScrollListener implements AbsListView.OnScrollListener {
    final OlapSelectorFragment owner;
    MeasureScrollListener(OlapSelectorFragment _owner) {
        owner=_owner;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs once as scrolling begins from idle, for a drag or a fling; onScroll does nothing.
        if (scrollState!=SCROLL_STATE_IDLE) {
            // Requires measureView's adapter to be a MeasureAdapter, otherwise the cast throws.
            OlapSelectorFragment.MeasureAdapter adapter=(OlapSelectorFragment.MeasureAdapter)owner.measureView.getAdapter();
            adapter.showAllItems();
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
