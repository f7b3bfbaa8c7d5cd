/*
 * Shows a toast from a string resource, with long or short duration; DialogHelper posts it to the
 * main looper so Toast runs on the UI thread.
 */
package talverix.android.util;

import android.content.Context;
import android.widget.Toast;

final class ToastResRunnable implements Runnable {

	final Context context;
	final int resId;
	final boolean longDuration;

	ToastResRunnable(Context context, int resId, boolean longDuration) {
		super();
		this.context = context;
		this.resId = resId;
		this.longDuration = longDuration;
	}

	@Override
	public void run() {
		// A true longDuration selects LENGTH_LONG; false selects LENGTH_SHORT.
		Toast toast = Toast.makeText(context, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
