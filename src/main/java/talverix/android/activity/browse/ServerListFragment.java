/*
 * Loads the list of servers through SoapServerClient and shows each one with a state icon, its
 * code and a mirror marker. onStart loads only when no adapter is set and passes item clicks to
 * the host activity, which must be a TabDatabaseServersActivity because onAttach casts it. run
 * stores the servers or the error and ends the process in either case; onProcessFinished then
 * shows the error or fills a ServerAdapter with the servers.
 */
package talverix.android.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.activity.BaseListFragment;
import talverix.android.activity.soap.TabDatabaseServersActivity;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.objects.EngineInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerListFragment extends BaseListFragment {
	public static final String TAG = ServerListFragment.class.getName();
	private mainApplication app;
	private ArrayList servers;
	private TabDatabaseServersActivity activity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (TabDatabaseServersActivity) getActivity();
		// The application object supplies the connection info and is handed to the SOAP client.
		this.app = (mainApplication) this.activity.getApplicationContext();
	}

	public void onStart() {
		super.onStart();
		if (getListAdapter() == null) {
			loadServers();
		}
		getListView().setOnItemClickListener(activity);
	}

	public void run() {
		try {
			SoapServerClient ssc = new SoapServerClient(app, getListener());
			servers = ssc.getServers();
		} catch (Exception e) {
			setError(e);
		} finally {
			endProcess();
		}
	}

	@Override
	public void onProcessFinished() {
		if (getError() != null) {
			LogUtils2.showError(getActivity(), "end", getError(), true);
		} else {
			// Here the servers are stored in the ArrayAdapter itself through add, so getItem and
			// getCount use its own storage.
			ServerListFragment.ServerAdapter adapter = new ServerAdapter(activity, R.layout.list_item);
			adapter.addServers(servers);
			setListAdapter(adapter);
		}
	}

	private void loadServers() {
		getListener().updateMessage(app.getConnectionInfo(), "Getting servers");
		startProcess();
	}

	public class ServerAdapter extends ArrayAdapter {

		public ServerAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		public void addServers(List engines) {
			for (EngineInfo engineInfo : (List<EngineInfo>) engines) {
				add(engineInfo);
			}
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			return 1;
		}

		/**
		 * Views are created only when there is no recycled view; the name, server icon and
		 * mirror icon are bound on every call.
		 */
		public View getView(int index, View view, ViewGroup parent) {
			EngineInfo aServer = (EngineInfo) this.getItem(index);
			LinearLayout container = (LinearLayout) view;

			// A new row is built only when there is no view to recycle, and its holder goes into
			// the tag.
			if (container == null) {
				int smallPadding = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.common_2dp);
				ServerViewHolder svh = new ServerViewHolder();

				container = new LinearLayout(activity);

				ImageView icon = new ImageView(activity);
				if (aServer.isBlocked()) {
					icon.setImageResource(R.drawable.ic_list_server_blocked);
				} else {
					icon.setImageResource(R.drawable.ic_list_server);
				}

				icon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				svh.icon = icon;

				svh.nameView = new TextView(activity);
				svh.nameView.setGravity(Gravity.CENTER_VERTICAL);
				svh.nameView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				svh.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_16));

				container.addView(icon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Zero width with weight 1 lets the name take all the space left between the two
				// icons.
				container.addView(svh.nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

				svh.mirrorIcon = new ImageView(activity);

				svh.mirrorIcon.setImageResource(R.drawable.ic_list_server_mirror);
				svh.mirrorIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

				container.addView(svh.mirrorIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

				container.setTag(svh);
			}

			ServerViewHolder svh = (ServerViewHolder) container.getTag();
			svh.nameView.setText(aServer.getCode());

			// Rebinding the icon here matters for recycled rows, whose icon was set for an earlier
			// server.
			if (aServer.isBlocked()) {
				svh.icon.setImageResource(R.drawable.ic_list_server_blocked);
			} else {
				svh.icon.setImageResource(R.drawable.ic_list_server);
			}

			if (aServer.isMirror()) {
				svh.mirrorIcon.setImageResource(R.drawable.ic_list_server_mirror);
			} else {
				// Non-mirror servers get a transparent image so a recycled row does not keep a
				// mirror icon.
				svh.mirrorIcon.setImageResource(android.R.color.transparent);
			}

			return container;
		}
	}

	class ServerViewHolder {
		public ImageView icon;
		public ImageView mirrorIcon;
		public TextView nameView;
	}

}
