/*
 * Shows one RecyclerView row per cursor row of per-package traffic, with columns "package",
 * "bytes_in" and "bytes_out", and looks up each package's label and icon through the
 * PackageManager. The adapter keeps the cursor and moves it on every bind, so the cursor must stay
 * open while the list is shown. The item count is the cursor's row count, and byte counts are
 * turned into readable sizes by StringUtils.formatFileSize.
 */
package talverix.android.mdm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import talverix.android.font.StringUtils;
import talverix.android.market.R;

public class NetworkUsageAdapter extends RecyclerView.Adapter<NetworkUsageAdapter.UsageViewHolder> {

	private Cursor cursor;
	private PackageManager packageManager;
	private Context context;

	public NetworkUsageAdapter(Context context, Cursor cursor) {
		this.cursor = cursor;
		this.context = context;
		packageManager = context.getPackageManager();
	}

    @Override
    public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_network_usage_item, parent, false);
        return new UsageViewHolder(v);
    }

    @Override
	public void onBindViewHolder(UsageViewHolder viewHolder, int position) {
		// Every bind moves the one shared cursor to its own row first, so the order in which
		// RecyclerView binds rows does not matter.
		cursor.moveToPosition(position);
		String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package"));

		ApplicationInfo appinfo;
		// If the package is gone, the row shows the package name as its label, with no icon,
		// together with its own byte counts.
		try {
			// This lookup throws NameNotFoundException for a package that is no longer installed,
			// and that sends the row to the catch branch.
			appinfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			Drawable appIcon = packageManager.getApplicationIcon(packageName);
			if ((appIcon != null)) {
				viewHolder.icon.setImageDrawable(appIcon);
			}
			viewHolder.label.setText(packageManager.getApplicationLabel(appinfo));
			viewHolder.packageName.setText(packageName);
			viewHolder.bytesIn.setText(StringUtils.formatFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_in"))));
			viewHolder.bytesOut.setText(StringUtils.formatFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_out"))));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Clears the icon that a recycled holder may still show from the row it displayed
			// before.
			viewHolder.icon.setImageDrawable(null);
			viewHolder.label.setText(packageName);
			viewHolder.packageName.setText(packageName);
			viewHolder.bytesIn.setText(StringUtils.formatFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_in"))));
			viewHolder.bytesOut.setText(StringUtils.formatFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_out"))));
		}
	}

	@Override
	public int getItemCount() {
		return cursor.getCount();
	}

    /**
     * Looks up the row's five child views once per inflated view, so binding only sets their
     * contents.
     */
    public static final class UsageViewHolder extends RecyclerView.ViewHolder{

        public TextView label;
        public ImageView icon;
        public TextView packageName;
        public TextView bytesIn;
        public TextView bytesOut;

        public UsageViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.info_network_item_label);
            icon = (ImageView) itemView.findViewById(R.id.info_network_item_icon);
            packageName = (TextView) itemView.findViewById(R.id.info_network_item_package);
            bytesIn = (TextView) itemView.findViewById(R.id.info_network_item_bytes_in);
            bytesOut = (TextView) itemView.findViewById(R.id.info_network_item_bytes_out);
        }
    }

}
