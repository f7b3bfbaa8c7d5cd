/*
 * Folds the expanded rows of OlapSelectedFragment's list as soon as the user starts to scroll it.
 */
package talverix.android.olap.ui;

import android.widget.AbsListView;

/**
 * Scrolling the list folds any expanded row back to its name.
 */
class RowsScrollListener implements AbsListView.OnScrollListener {
    final OlapSelectedFragment owner;
    RowsScrollListener(OlapSelectedFragment _owner) {
        owner=_owner;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every state except idle, that is touch scrolling or a fling, so the rows fold
        // when the motion begins. Returning to idle changes nothing.
        if (scrollState!=SCROLL_STATE_IDLE) {
            OlapSelectedFragment.OlapItemAdapter adapter=(OlapSelectedFragment.OlapItemAdapter)owner.rowsView.getAdapter();
            adapter.resetViewStates();
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
