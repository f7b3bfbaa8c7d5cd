/*
 * Forwards a click on the view it is attached to into the channel page fragment's showLegend call.
 * It does not look at which view was clicked.
 */
package talverix.android.activity.renders;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final RenderChannelCatalistActivity.ChannelPageFragment holder;

    ActionClickListener(RenderChannelCatalistActivity.ChannelPageFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.showLegend();
    }
}
