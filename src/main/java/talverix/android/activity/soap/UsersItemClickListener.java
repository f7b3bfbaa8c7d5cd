/*
 * Item click handler for the users list. When the settings report the maps library present, it
 * reads the tapped row's latitude and longitude from the activity's adapter and opens a map titled
 * "Users locations" at that point. Otherwise it shows the no-maps toast.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.util.DialogHelper;

class UsersItemClickListener implements AdapterView.OnItemClickListener {
	final SOAPAPPUsersActivity activity;
	UsersItemClickListener(SOAPAPPUsersActivity activity) {
		this.activity=activity;
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.app.getSettings().isMapsLibraryPresent()) {
			double latitude = activity.adapter.getLatitude(position);
			double longitude = activity.adapter.getLongitude(position);
			RenderChannelMapActivity.launchFromApplication(activity.app, "Users locations", latitude, longitude);
		}
		else
			DialogHelper.showNoMapsToast(activity.activity);
	}
}
