/*
 * The scroll listener that ObservableListView installs. Each scroll-state change marks the list's
 * ChangeNotifier as changed and notifies its observers with true while the list moves and false
 * once it is idle. onScroll does nothing, so observers learn only of state transitions, not of
 * positions.
 */
package talverix.android.form.view;

import android.widget.AbsListView;

import talverix.android.log.LogUtils2;

/**
 * Notifies observers of the list view whether it is scrolling.
 * 
 */
class ScrollStateListener implements AbsListView.OnScrollListener
{

    final ObservableListView listView;
    
    ScrollStateListener( ObservableListView p_listView )
    {
        listView = p_listView;
    }
    
    /**
     * {@inheritDoc}
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll( AbsListView p_view, int p_firstVisibleItem, int p_visibleItemCount, int p_totalItemCount )
    {
    }
    /**
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(
            AbsListView view,
            int scrollState )
    {
        LogUtils2.logDebug(this, "onScrollStateChanged", "state="+scrollState+", notifyObservers="+ (scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        listView.observable.setChanged();
        // Touch-scroll and fling states both map to true; only SCROLL_STATE_IDLE maps to false.
        listView.observable.notifyObservers(scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

}
