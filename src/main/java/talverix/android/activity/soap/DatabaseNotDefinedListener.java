/*
 * Click handler attached through a channel item view. A tap shows the toast "Database not defined"
 * on the activity reached through that view's adapter.
 */
package talverix.android.activity.soap;

import android.view.View;

import talverix.android.log.LogUtils2;

class DatabaseNotDefinedListener implements View.OnClickListener {
	final SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView owner;
	DatabaseNotDefinedListener(SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView owner) {
		this.owner=owner;
	}

	@Override public void onClick(View v) {
		LogUtils2.showToast(owner.adapter.activity, "Database not defined");
	}
}
