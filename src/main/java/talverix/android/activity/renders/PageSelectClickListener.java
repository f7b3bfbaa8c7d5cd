/*
 * Switches the catalog activity's static pager to a page index. The index is fixed when the
 * listener is built, so each page button keeps its own target.
 */
package talverix.android.activity.renders;

import android.view.View;

class PageSelectClickListener implements View.OnClickListener {
    final RenderChannelCatalistActivity.ChannelPageFragment holder;
    final int position;

    PageSelectClickListener(RenderChannelCatalistActivity.ChannelPageFragment holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        RenderChannelCatalistActivity.pager.setCurrentItem(position);
    }
}
