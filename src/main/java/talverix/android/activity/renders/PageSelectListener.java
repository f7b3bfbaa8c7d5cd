package talverix.android.activity.renders;

import android.view.View;

/**
 * listens for selection of a page, this is required to switch to a different page
 */
class PageSelectListener implements View.OnClickListener {

    final RenderChannelPieViewActivity.PieFragment owner;

    final int index;

    PageSelectListener(final RenderChannelPieViewActivity.PieFragment tab, final int idx) {
        owner = tab;
        index = idx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        // index is shifted back by pageOffset to get the pager item, e.g. index 5 with offset 2
        // selects item 3.
        owner.activity.pager.setCurrentItem(index - owner.activity.startPage);
    }
}
