/*
 * Opens the catalog activity again for the group at index in the adapter's groups array, using the
 * captured title. It applies push-left enter and exit animations to that transition.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.market.R;

class SlideOpenClickListener implements View.OnClickListener {
    final RenderChannelCatalistActivity.ChannelPageFragment.ChannelListAdapter holder;
    final String title;
    final int index;

    SlideOpenClickListener(RenderChannelCatalistActivity.ChannelPageFragment.ChannelListAdapter holder, String title, int index) {
        this.holder = holder;
        this.title = title;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        RenderChannelCatalistActivity.startWithGroup(holder.fragment.getActivity(), title, holder.groups[index]);
        // Android applies overridePendingTransition to the transition just requested, so it must
        // come directly after startWithGroup.
        holder.fragment.getActivity().overridePendingTransition(
                R.anim.push_left_in,
                R.anim.push_left_out);
    }
}
